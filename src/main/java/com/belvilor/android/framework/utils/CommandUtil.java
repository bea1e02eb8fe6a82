package com.belvilor.android.framework.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import unnamed.acm;

/**
 * 执行shell命令
 */
public class CommandUtil {
	/**
	 * Reads a system property by reflection on android.os.SystemProperties. Returns null if the
	 * lookup fails or yields null, because every exception and error is swallowed here.
	 */
	public static String getProperty(String key) {
		String vaule = null;
		try {
			Method m = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			Object value = m.invoke(null, key);
			if (null != value) {
				vaule = (String) value;
			}
		} catch (Exception e) {
		}catch (Throwable e) {
		}
		return vaule;
	}

	/**
	 * 执行shell命令
	 */
	public static String exec(String command) {
		String result = null;
		BufferedOutputStream dataOutputStream = null;
		BufferedInputStream dataInputStream = null;
		Process process = null;
		try {
			// Starts a plain sh process and writes the command to its stdin, rather than passing
			// it as an exec argument.
			// Errors are merged into the output, so one read drains both pipes.
			process = new ProcessBuilder("sh").redirectErrorStream(true).start();
			dataOutputStream = new BufferedOutputStream(process.getOutputStream());
			dataInputStream = new BufferedInputStream(process.getInputStream());

			// 执行命令
			dataOutputStream.write(command.getBytes());
			// The trailing newline ends the command line. Closing stdin below sends end of input,
			// so the shell exits and waitFor can return.
			dataOutputStream.write('\n');
			dataOutputStream.flush();
			dataOutputStream.close();
			// Output is read to its end before waiting, so a full pipe cannot block the shell.
			// Stays null if anything here throws.
			result = getStrFromBufferInputSteam(dataInputStream);
			process.waitFor();
		} catch (Exception e) {
		} finally {
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException e) {
					acm.b(e);
				}
			}
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException e) {
					acm.b(e);
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * 将输入流转换成字符串
	 */
	private static String getStrFromBufferInputSteam(BufferedInputStream in) {
		if (null == in) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		StringBuilder sb = new StringBuilder();
		try {
			// Reads until the end of the stream. Each chunk is decoded with the default charset.
			while ((count = in.read(data)) > 0) {
				sb.append(new String(data, 0, count));
			}
		} catch (Exception e) {
			acm.b(e);
		}
		return sb.toString();
	}
}
