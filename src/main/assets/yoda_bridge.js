/* Yoda JS bridge, injected by the web container: window.yoda.invoke(ns, cmd, params) calls the
   native __yodaBridge__.invoke with a callback id and resolves with the {result, message, ...}
   object that native hands back through __yodaBridgeCallback__(id, value). */
(function () {
  if (window.yoda && window.yoda.__injected) { return; }
  var callbacks = {};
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
  window.yoda = { __injected: true, invoke: invoke };
  window.__yodaBridge__.invoke('tool', 'setBridgeReady', '{}', '');
})();
