FR.servletURL = "${servletURL}";
var mainEl = new FR.${FRPane}("${sessionID}");
mainEl.init(${toolbarButtons}, ${showToolBar}, "${position}");
