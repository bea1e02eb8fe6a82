/*
 * Keeps two word lists in a process-wide singleton and answers substring checks against them. The
 * download path checks that the body parses before it overwrites the local file, and
 * initSensitiveWords swaps in both lists only when that file parses, dropping blank entries.
 * Methods that read or swap the lists are synchronized on the instance, while the download holds
 * no lock, so lookups are not blocked by network IO.
 */
package com.jx.android.elephant.components;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词：refreshSensitiveWordFile 从静态服务器取词表存到本地文件，initSensitiveWords 读入内存，release 释放。
 * 词表文件为 JSON：{"words":[敏感词...],"nicknames":[不可用作昵称的词...]}
 */
public class SensitiveWordManager {

    private static final String FILE_NAME = "sensitive_word.json";
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one instance.
     */
    private static SensitiveWordManager sInstance;

    /**
     * Start empty rather than null, so checks return false and replacement changes nothing until a
     * file is loaded; release resets them to new empty lists for the same reason.
     */
    private List<String> mWords = new ArrayList<>();
    private List<String> mNicknames = new ArrayList<>();

    public static synchronized SensitiveWordManager getInstance() {
        if (sInstance == null) {
            sInstance = new SensitiveWordManager();
        }
        return sInstance;
    }

    private File getWordFile() {
        return new File(FileHelper.getAppDir(), FILE_NAME);
    }

    /**
     * 下载词表（在后台线程调用），失败时保留原文件
     */
    public void refreshSensitiveWordFile() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(WaquAPI.getInstance().FORBIDEN_WORD).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 returns here and keeps the existing file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            byte[] body = readAll(conn.getInputStream());
            // A body that parse turns into null, either empty or rejected by Gson, is not saved;
            // the raw bytes, not a re-serialized copy, are what get written.
            if (parse(new String(body, "UTF-8")) == null) {
                return;
            }
            File file = getWordFile();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Only the file changes here; the in-memory lists pick up the new words on the next
            // initSensitiveWords call.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns above and any exception.
                conn.disconnect();
            }
        }
    }

    /**
     * A missing file, or one that fails to read or parse, leaves the current lists as they were.
     */
    public synchronized void initSensitiveWords() {
        File file = getWordFile();
        if (!file.exists()) {
            return;
        }
        try {
            WordList list = parse(new String(readAll(new FileInputStream(file)), "UTF-8"));
            if (list != null) {
                // Both lists are replaced by new objects from clean, which drops null and blank
                // entries.
                mWords = clean(list.words);
                mNicknames = clean(list.nicknames);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public synchronized void release() {
        mWords = new ArrayList<>();
        mNicknames = new ArrayList<>();
    }

    public synchronized boolean hasSensitiveWord(String text) {
        return containsAny(text, mWords);
    }

    public synchronized boolean hasIllegalNickname(String text) {
        return containsAny(text, mNicknames);
    }

    /**
     * 把文本中的敏感词换成同样长度的 *（直播间聊天不另行初始化，词表未读入时先读入）
     */
    public synchronized String replaceSensitiveWord(String text) {
        // Null, empty and whitespace-only text comes back unchanged, before any loading.
        if (StringUtil.isNull(text)) {
            return text;
        }
        // Loads from the file under the same lock when the word list is empty; if the file is
        // missing or holds no words, this load is attempted again on each later call.
        if (mWords.isEmpty()) {
            initSensitiveWords();
        }
        String result = text;
        // Words apply in list order, each replacing every occurrence with as many stars as it has
        // chars. Example: with the word bad, "so bad, bad" becomes "so ***, ***".
        for (String word : mWords) {
            if (result.contains(word)) {
                StringBuilder stars = new StringBuilder();
                for (int i = 0; i < word.length(); i++) {
                    stars.append('*');
                }
                result = result.replace(word, stars.toString());
            }
        }
        return result;
    }

    /**
     * Case-sensitive substring test that stops at the first word found; blank text or an empty
     * list gives false.
     */
    private static boolean containsAny(String text, List<String> words) {
        if (StringUtil.isNull(text)) {
            return false;
        }
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns a new list; a null source, as when the key is missing from the JSON, gives an
     * empty list.
     */
    private static List<String> clean(List<String> words) {
        List<String> result = new ArrayList<>();
        if (words != null) {
            for (String word : words) {
                if (StringUtil.isNotNull(word)) {
                    result.add(word);
                }
            }
        }
        return result;
    }

    /**
     * Returns null both when Gson throws and when it maps empty input to null, so callers treat
     * null as unusable content.
     */
    private static WordList parse(String json) {
        try {
            return new Gson().fromJson(json, WordList.class);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it in finally, so the stream is closed even when a
     * read throws.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class WordList {
        @Expose
        List<String> words;
        @Expose
        List<String> nicknames;
    }
}
