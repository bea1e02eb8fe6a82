// Stand-in for the Getui push SDK's GTCmdMessage (a command result); the stand-in never delivers one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
