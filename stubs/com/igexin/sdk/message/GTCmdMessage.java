// Stand-in for the GeTui push SDK's command result (the push service is not served); the app reads
// nothing from it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
