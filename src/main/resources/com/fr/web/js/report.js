/*
 * The browser side of the report server: the toolbar and the page, sheet and form panes.
 * Plain DOM and XMLHttpRequest.
 */
var FR = {};

FR.SessionMgr = {
	panes: {},
	register: function (id, pane) { this.panes[id] = pane; },
	get: function (id) { return this.panes[id]; }
};

FR.url = function (params) {
	var parts = [];
	for (var k in params) {
		if (params[k] !== undefined && params[k] !== null) {
			parts.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k]));
		}
	}
	return FR.servletURL + '?' + parts.join('&');
};

/* Sends a request; the reply text goes to the callback, an error reply is shown. */
FR.ajax = function (params, callback, body) {
	var x = new XMLHttpRequest();
	x.open(body === undefined ? 'GET' : 'POST', FR.url(params), true);
	x.onload = function () {
		if (x.status === 200) {
			if (callback) { callback(x.responseText); }
		} else {
			FR.showError(x.responseText);
		}
	};
	if (body !== undefined) {
		x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
	}
	x.send(body === undefined ? null : body);
};

FR.showError = function (html) {
	var div = document.createElement('div');
	div.innerHTML = html;
	alert(div.textContent || div.innerText || 'Error');
};

FR.el = function (tag, cls, parent) {
	var e = document.createElement(tag);
	if (cls) { e.className = cls; }
	if (parent) { parent.appendChild(e); }
	return e;
};

/* Puts the HTML into the element and runs the scripts it holds. */
FR.setHtml = function (el, html) {
	el.innerHTML = html;
	var scripts = el.getElementsByTagName('script');
	for (var i = 0; i < scripts.length; i++) {
		(0, eval)(scripts[i].text);
	}
};

FR.doHyperlink = function (e, links) {
	for (var i = 0; i < links.length; i++) {
		window.open(links[i].url, links[i].target || '_blank');
	}
};

/* The base of the panes: a toolbar, a content area, and the toolbar actions they share. */
FR.Pane = function (sessionID) {
	this.sessionID = sessionID;
	FR.SessionMgr.register(sessionID, this);
};

FR.Pane.prototype = {
	init: function (buttons, showToolBar, position) {
		this.toolbar = FR.el('div', 'fr-toolbar');
		this.content = FR.el('div', 'fr-content');
		document.body.appendChild(position === 'south' ? this.content : this.toolbar);
		document.body.appendChild(position === 'south' ? this.toolbar : this.content);
		if (!showToolBar) { this.toolbar.style.display = 'none'; }
		for (var i = 0; i < buttons.length; i++) {
			var b = buttons[i];
			if (!b) { continue; }
			if (b.type === 'textfield') {
				this.pageField = FR.el('span', 'fr-page-field', this.toolbar);
				continue;
			}
			var button = FR.el('button', 'fr-button', this.toolbar);
			FR.el('img', null, button).src = b.icon;
			button.appendChild(document.createTextNode(b.text));
			button.onclick = b.handler;
		}
		this.load();
	},
	params: function (op, more) {
		var p = {op: op, sessionID: this.sessionID};
		for (var k in more) { p[k] = more[k]; }
		return p;
	},
	exportReportToPDF: function () { window.location = FR.url(this.params('export', {format: 'pdf'})); },
	exportReportToExcel: function () { window.location = FR.url(this.params('export', {format: 'excel'})); },
	exportReport: function () {
		var format = prompt('Export as "pdf" or "excel":', 'pdf');
		if (format) { window.location = FR.url(this.params('export', {format: format})); }
	},
	/* Flash and applets are gone: every client print opens the PDF for the browser to print. */
	pdfPrint: function () { window.open(FR.url(this.params('export', {format: 'pdf'}))); },
	flashPrint: function () { this.pdfPrint(); },
	appletPrint: function () { this.pdfPrint(); },
	printReportServer: function () {
		FR.ajax(this.params('print_server'), function () { alert('The report was sent to the server\'s printer.'); });
	},
	emailReport: function () {
		var to = prompt('Mail the report as PDF to:');
		if (to) { FR.ajax(this.params('email', {to: to}), function () { alert('The report was mailed to ' + to + '.'); }); }
	},
	pageSetup: function () {
		var paper = prompt('Paper (A3, A4, A5 or Letter):', 'A4');
		if (!paper) { return; }
		var self = this;
		FR.ajax(this.params('page_setup', {paper: paper, landscape: confirm('Landscape?')}), function () { self.load(); });
	}
};

FR.extend = function (methods) {
	var pane = function (sessionID, sheetNames) {
		FR.Pane.call(this, sessionID);
		this.sheetNames = sheetNames;
	};
	pane.prototype = Object.create(FR.Pane.prototype);
	for (var k in methods) { pane.prototype[k] = methods[k]; }
	return pane;
};

/* The paged view. The page content sets currentPageIndex and reportTotalPage. */
FR.PagePane = FR.extend({
	currentPageIndex: 1,
	reportTotalPage: 1,
	load: function () { this.gotoPage(this.currentPageIndex); },
	gotoPage: function (pn) {
		var self = this;
		FR.ajax(this.params('page_content', {pn: pn}), function (html) {
			FR.setHtml(self.content, html);
			if (self.pageField) { self.pageField.innerHTML = self.currentPageIndex + ' / ' + self.reportTotalPage; }
		});
	},
	gotoFirstPage: function () { this.gotoPage(1); },
	gotoPreviousPage: function () { this.gotoPage(this.currentPageIndex - 1); },
	gotoNextPage: function () { this.gotoPage(this.currentPageIndex + 1); },
	gotoLastPage: function () { this.gotoPage(this.reportTotalPage); }
});

/* Tabs over the sheets; each shows one sheet whole. */
FR.SheetPane = FR.extend({
	load: function () {
		var self = this;
		if (!this.tabs) {
			this.tabs = FR.el('div', 'fr-tabs');
			this.content.parentNode.insertBefore(this.tabs, this.content.nextSibling);
			for (var i = 0; i < this.sheetNames.length; i++) {
				var tab = FR.el('span', 'fr-tab', this.tabs);
				tab.appendChild(document.createTextNode(this.sheetNames[i]));
				tab.onclick = (function (index) { return function () { self.showSheet(index); }; })(i);
			}
		}
		this.showSheet(this.reportIndex || 0);
	},
	showSheet: function (index) {
		var self = this;
		this.reportIndex = index;
		for (var i = 0; i < this.tabs.childNodes.length; i++) {
			this.tabs.childNodes[i].className = i === index ? 'fr-tab fr-tab-selected' : 'fr-tab';
		}
		FR.ajax(this.params(this.contentOp || 'sheet_content', {reportIndex: index}), function (html) {
			FR.setHtml(self.content, html);
			var height = 0;
			for (var i = 0; i < self.content.childNodes.length; i++) {
				height = Math.max(height, self.content.childNodes[i].offsetHeight || 0);
			}
			self.content.style.height = height + 'px';
			if (self.afterLoad) { self.afterLoad(); }
		});
	}
});
