/* Yoda JS bridge, injected by the web container.
   yoda.invoke(ns, cmd, params) calls the native __yodaBridge__.invoke with a callback id and
   resolves with the {result, message, ...} object native hands back through
   __yodaBridgeCallback__(id, value). yoda.addEventListener(type, fn) receives the container's
   events (resume, pause, physical-back-button, top-bar-button-click) through
   __yodaEventCallback__(type, payload). */
(function () {
  if (window.yoda && window.yoda.__injected) { return; }
  var callbacks = {};
  var listeners = {};
  var seq = 0;
  function invoke(ns, cmd, params) {
    return new Promise(function (resolve) {
      var id = 'yoda_cb_' + (++seq);
      callbacks[id] = resolve;
      var text = typeof params === 'string' ? params : JSON.stringify(params || {});
      window.__yodaBridge__.invoke(ns, cmd, text, id);
    });
  }
  window.__yodaBridgeCallback__ = function (id, value) {
    var cb = callbacks[id];
    if (!cb) { return; }
    delete callbacks[id];
    cb(typeof value === 'string' ? JSON.parse(value) : value);
  };
  window.__yodaEventCallback__ = function (type, payload) {
    (listeners[type] || []).forEach(function (fn) { fn(payload); });
  };
  function addEventListener(type, fn) {
    (listeners[type] = listeners[type] || []).push(fn);
  }
  window.yoda = { __injected: true, invoke: invoke, addEventListener: addEventListener };
  window.__yodaBridge__.invoke('tool', 'setBridgeReady', '{}', '');
})();
