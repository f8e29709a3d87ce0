// Page side of com.torveria.lzclib.JsBridge.JsBridgeHelper.
// LzcJsBridge.callHandler(handlerName, data, callback) sends {handlerName, data, callbackId} as JSON
// through a hidden iframe to lzcjsbridge://call/<encoded JSON>; the app answers by calling
// LzcJsBridge._handleResponse({responseId, data, version}). The event LzcJsBridgeReady tells the
// page the bridge is there (it is injected after each page has loaded).
(function () {
    if (window.LzcJsBridge) return;
    var callbacks = {};
    var nextId = 1;
    window.LzcJsBridge = {
        version: null,
        callHandler: function (handlerName, data, callback) {
            var message = {handlerName: handlerName};
            if (data !== undefined && data !== null) {
                message.data = typeof data === 'string' ? data : JSON.stringify(data);
            }
            if (callback) {
                message.callbackId = 'cb_' + (nextId++);
                callbacks[message.callbackId] = callback;
            }
            var frame = document.createElement('iframe');
            frame.style.display = 'none';
            frame.src = 'lzcjsbridge://call/' + encodeURIComponent(JSON.stringify(message));
            document.documentElement.appendChild(frame);
            setTimeout(function () {
                frame.parentNode.removeChild(frame);
            }, 0);
        },
        _handleResponse: function (response) {
            LzcJsBridge.version = response.version;
            var callback = callbacks[response.responseId];
            if (!callback) return;
            delete callbacks[response.responseId];
            callback(response.data);
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('LzcJsBridgeReady', false, false);
    document.dispatchEvent(event);
})();
