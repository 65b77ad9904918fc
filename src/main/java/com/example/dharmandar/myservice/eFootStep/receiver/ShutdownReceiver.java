package com.example.dharmandar.myservice.eFootStep.receiver;

import com.example.dharmandar.myservice.eFootStep.RemoteControlReceiver;

// RemoteControlReceiver marks ACTION_SHUTDOWN in shutDownFlag
public class ShutdownReceiver extends RemoteControlReceiver {
}
