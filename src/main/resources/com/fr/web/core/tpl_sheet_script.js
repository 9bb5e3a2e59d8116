FR.servletURL = "${servletURL}";
var mainEl = new FR.${FRPane}("${sessionID}", ${sheetNames});
mainEl.init(${toolbarButtons}, ${showToolBar}, "${position}");
