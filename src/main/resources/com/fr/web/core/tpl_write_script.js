FR.servletURL = "${servletURL}";
var mainEl = new FR.${FRPane}("${sessionID}", ${sheetNames});
mainEl.frozen = {column: ${frozenColumn}, row: ${frozenRow}};
mainEl.init(${toolbarButtons}, ${showToolBar}, "${position}");
