(function () {
    var key = location.host + location.pathname;
    var form = null, user = null, pass = null;
    var forms = document.forms;
    for (var i = 0; i < forms.length && !pass; i++) {
        var inputs = forms[i].querySelectorAll('input');
        for (var j = 0; j < inputs.length; j++) {
            var t = (inputs[j].type || 'text').toLowerCase();
            if (t === 'password' && !pass) { pass = inputs[j]; form = forms[i]; }
            else if (!pass && (t === 'text' || t === 'email')) { user = inputs[j]; }
        }
    }
    if (!form) { hsbjsi.setFormCapture(false); return; }
    var saved = JSON.parse(hsbjsi.readFormData(key) || '{}');
    if (user && saved.u) { user.value = saved.u; }
    if (saved.p) { pass.value = saved.p; }
    window.hsbjs_captureFormData = function () {
        hsbjsi.storeFormData(user ? user.value : '', pass.value, key);
    };
    form.addEventListener('submit', window.hsbjs_captureFormData);
    hsbjsi.setFormCapture(true);
})();
