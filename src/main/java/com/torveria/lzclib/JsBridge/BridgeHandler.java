package com.torveria.lzclib.JsBridge;

/**
 * A native handler the page can call by name (see JsBridgeHelper.registerHandler).
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
