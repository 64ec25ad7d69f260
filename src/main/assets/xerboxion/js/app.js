// Lists the installed apps through the bridge XerboxionLauncher registers as window.Android.
(function () {
  var status = document.getElementById('status');
  var list = document.getElementById('apps');
  var bridge = window.Android;

  if (!bridge || !bridge.available()) {
    status.textContent = 'Android bridge not available';
    return;
  }

  var apps = JSON.parse(bridge.listApps());
  if (apps.length === 0) {
    status.textContent = 'No apps found';
  }
  apps.forEach(function (app) {
    var item = document.createElement('li');
    item.textContent = app.name;
    item.onclick = function () {
      status.textContent = bridge.launch(app['package']) ? '' : 'Could not open ' + app.name;
    };
    list.appendChild(item);
  });
})();
