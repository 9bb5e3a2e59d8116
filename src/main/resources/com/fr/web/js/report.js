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

FR.columnName = function (index) {
	var name = '';
	for (var c = index + 1; c > 0; c = Math.floor((c - 1) / 26)) {
		name = String.fromCharCode(65 + (c - 1) % 26) + name;
	}
	return name;
};

FR.columnIndex = function (name) {
	var c = 0;
	for (var i = 0; i < name.length; i++) {
		c = c * 26 + name.charCodeAt(i) - 64;
	}
	return c - 1;
};

/* Undoes the server's cjkEncode: "[4e2d]" back to its character. */
FR.cjkDecode = function (text) {
	return text.replace(/\[([0-9a-f]+)\]/g, function (all, hex) { return String.fromCharCode(parseInt(hex, 16)); });
};

/*
 * The write view: a clicked cell is edited with the editor its td names and checked as its
 * attributes say; the edits go to the server as __cells__ with the next request.
 */
FR.FormPane = FR.extend({
	contentOp: 'write_readcontent',
	load: function () {
		this.edits = this.edits || {};
		FR.SheetPane.prototype.load.call(this);
	},
	showSheet: FR.SheetPane.prototype.showSheet,
	afterLoad: function () {
		var self = this;
		var table = document.getElementById('table-' + this.reportIndex);
		this.current = null;
		this.editing = null;
		if (!table) { return; }
		table.onclick = function (e) {
			var td = e.target;
			while (td && td.tagName !== 'TD') { td = td.parentNode; }
			if (td && td.id) { self.select(td); }
		};
		this.freeze(table);
	},
	/* Keeps the frozen rows and columns in view while the rest scrolls. */
	freeze: function (table) {
		var rows = this.frozen ? this.frozen.row : 0;
		var columns = this.frozen ? this.frozen.column : 0;
		if (!rows && !columns) { return; }
		this.content.style.height = Math.max(200, window.innerHeight - this.content.getBoundingClientRect().top - 40) + 'px';
		var tds = table.getElementsByTagName('td');
		for (var i = 0; i < tds.length; i++) {
			if (!tds[i].id) { continue; }
			var cell = this.cellOf(tds[i]);
			if (cell.row < rows || cell.column < columns) {
				tds[i].style.position = 'sticky';
				tds[i].style.zIndex = 2;
				tds[i].style.backgroundColor = tds[i].style.backgroundColor || '#fff';
				if (cell.row < rows) { tds[i].style.top = tds[i].offsetTop + 'px'; }
				if (cell.column < columns) { tds[i].style.left = tds[i].offsetLeft + 'px'; }
			}
		}
	},
	cellOf: function (td) {
		var m = /^([A-Z]+)(\d+)-(\d+)$/.exec(td.id);
		return {reportIndex: +m[3], column: FR.columnIndex(m[1]), row: m[2] - 1};
	},
	select: function (td) {
		if (this.editing && this.editing.td === td) { return; }
		if (!this.finishEdit()) { return; }
		if (this.current) { this.current.classList.remove('fr-current'); }
		this.current = td;
		td.classList.add('fr-current');
		if (td.getAttribute('editor') && td.getAttribute('editable') !== 'false' && !td.classList.contains('del')) {
			this.edit(td);
		}
	},
	edit: function (td) {
		var self = this;
		var type = td.getAttribute('editor');
		var old = td.getAttribute('cv') === null ? td.textContent : td.getAttribute('cv');
		var input;
		if (type === 'file') { return this.upload(td); }
		if (type === 'combo') {
			input = document.createElement('select');
			this.fillCombo(input, td, old);
		} else if (type === 'checkbox') {
			input = document.createElement('input');
			input.type = 'checkbox';
			input.checked = old === 'true';
		} else {
			input = document.createElement(td.getAttribute('multiline') === 'true' ? 'textarea' : 'input');
			input.value = type === 'date' ? td.textContent : old;
		}
		this.editing = {td: td, input: input, html: td.innerHTML};
		td.innerHTML = '';
		FR.el('div', 'x-editor', td).appendChild(input);
		input.focus();
		input.onkeydown = function (e) {
			if (e.keyCode === 13 && input.tagName !== 'TEXTAREA') { self.finishEdit(); }
			if (e.keyCode === 27) { self.cancelEdit(); }
		};
		input.onblur = function () { self.finishEdit(); };
	},
	/* Checks and keeps the edit; gives false, and goes on editing, where the value is wrong. A wrong
	   value is alerted once: the alert takes the focus, and the blur must not alert it again. */
	finishEdit: function () {
		var editing = this.editing;
		if (!editing) { return true; }
		var td = editing.td;
		var input = editing.input;
		var value = input.type === 'checkbox' ? String(input.checked) : input.value;
		var text = input.tagName === 'SELECT' ? (input.selectedIndex < 0 ? '' : input.options[input.selectedIndex].text) : value;
		var error = this.check(td, value);
		if (error) {
			td.classList.add('fr-invalid');
			if (editing.alerted !== value) {
				editing.alerted = value;
				alert(error);
			}
			input.focus();
			return false;
		}
		this.editing = null;
		td.classList.remove('fr-invalid');
		td.innerHTML = '';
		td.appendChild(document.createTextNode(text));
		td.setAttribute('cv', value);
		var cell = this.cellOf(td);
		cell.value = value;
		this.edits[td.id] = cell;
		this.recompute();
		return true;
	},
	cancelEdit: function () {
		var editing = this.editing;
		if (editing) {
			this.editing = null;
			editing.td.classList.remove('fr-invalid');
			editing.td.innerHTML = editing.html;
		}
	},
	/* The message of the first check the value fails, or null. */
	check: function (td, value) {
		var a = function (name) { return td.getAttribute(name); };
		if (value === '') { return a('blank') === 'false' ? 'This cell must not be blank.' : null; }
		if (a('regex') && !new RegExp(a('regex')).test(value)) { return a('emsg') || 'The value does not match ' + a('regex'); }
		if (a('editor') === 'number') {
			var n = Number(value);
			var decimals = (value.split('.')[1] || '').length;
			if (isNaN(n)) { return 'Not a number: ' + value; }
			if (a('isNeg') === 'false' && n < 0) { return 'Negative numbers are not allowed.'; }
			if (a('isDec') === 'false' && decimals > 0) { return 'Decimals are not allowed.'; }
			if (a('dec') && decimals > +a('dec')) { return 'At most ' + a('dec') + ' decimals.'; }
			if (a('mxv') && n > +a('mxv')) { return 'At most ' + a('mxv') + '.'; }
			if (a('mnv') && n < +a('mnv')) { return 'At least ' + a('mnv') + '.'; }
		}
		return null;
	},
	fillCombo: function (select, td, old) {
		var filter = FR.cjkDecode(td.getAttribute('fi') || '');
		FR.ajax(this.params('dict', {index: td.getAttribute('dict').substring(1)}), function (text) {
			var entries = JSON.parse(text);
			for (var i = 0; i < entries.length; i++) {
				if (filter && String(entries[i][1]).indexOf(filter) < 0) { continue; }
				var option = new Option(entries[i][1], entries[i][0]);
				select.appendChild(option);
				option.selected = String(entries[i][0]) === old;
			}
		});
	},
	/* Evaluates every formula cell again, with the cells' present values put in its text. */
	recompute: function () {
		var cells = [];
		var formulas = [];
		var tds = this.content.getElementsByTagName('td');
		for (var i = 0; i < tds.length; i++) {
			if (tds[i].getAttribute('fm')) {
				cells.push(tds[i]);
				formulas.push(this.withValues(tds[i].getAttribute('fm')));
			}
		}
		if (!formulas.length) { return; }
		FR.ajax(this.params('write_calculate'), function (text) {
			var results = JSON.parse(text);
			for (var i = 0; i < results.length; i++) {
				var r = results[i];
				var shown = r === null ? '' : r.date !== undefined ? new Date(r.date).toISOString().substring(0, 10) : String(r);
				cells[i].textContent = shown;
				cells[i].setAttribute('cv', shown);
			}
		}, '__pending__=' + encodeURIComponent(JSON.stringify(formulas)));
	},
	withValues: function (formula) {
		var self = this;
		return formula.replace(/\b([A-Z]{1,3})(\d+)(?::([A-Z]{1,3})(\d+))?\b/g, function (all, c1, r1, c2, r2) {
			if (!c2) { return self.valueText(c1 + r1); }
			var values = [];
			for (var r = +r1; r <= +r2; r++) {
				for (var c = FR.columnIndex(c1); c <= FR.columnIndex(c2); c++) {
					values.push(self.valueText(FR.columnName(c) + r));
				}
			}
			return values.join(',');
		});
	},
	valueText: function (ref) {
		var td = document.getElementById(ref + '-' + this.reportIndex);
		if (!td || td.classList.contains('del')) { return '""'; }
		var v = td.getAttribute('cv') === null ? td.textContent : td.getAttribute('cv');
		return v !== '' && isFinite(v) ? v : '"' + v.replace(/"/g, '') + '"';
	},
	upload: function (td) {
		var self = this;
		var input = document.createElement('input');
		input.type = 'file';
		input.onchange = function () {
			var cell = self.cellOf(td);
			var data = new FormData();
			data.append('file', input.files[0]);
			var x = new XMLHttpRequest();
			x.open('POST', FR.url(self.params('dialog_submitUploadDialog', {reportIndex: cell.reportIndex, col: cell.column, row: cell.row})), true);
			x.onload = function () {
				var reply = (0, eval)('(' + x.responseText + ')');
				td.innerHTML = reply.image ? '<img src="' + reply.url + '"/>' : '<a href="' + reply.url + '">' + input.files[0].name + '</a>';
			};
			x.send(data);
		};
		input.click();
	},
	/* Sends the op with the edits made since the last request. */
	post: function (op, more, callback) {
		if (!this.finishEdit()) { return; }
		var self = this;
		var cells = [];
		for (var id in this.edits) { cells.push(this.edits[id]); }
		FR.ajax(this.params(op, more), function (text) {
			self.edits = {};
			callback(text);
		}, '__cells__=' + encodeURIComponent(JSON.stringify(cells)));
	},
	verify: function (onValid) {
		this.post('write_verify', {}, function (text) {
			var failed = (0, eval)('(' + text + ')');
			if (!failed.length) { return onValid(); }
			var lines = [];
			for (var i = 0; i < failed.length; i++) { lines.push(failed[i].expression + ': ' + failed[i].message); }
			alert(lines.join('\n'));
		});
	},
	verifyReport: function () {
		this.verify(function () { alert('All values are valid.'); });
	},
	verifyAndWriteReport: function () {
		var self = this;
		this.verify(function () {
			self.post('write_writeContent', {}, function (text) {
				var parts = text.split(',;,');
				alert(parts[0] === 'true' ? 'Submitted.' : 'The submit failed.');
				if (parts[1]) { (0, eval)(parts[1]); } else { self.load(); }
			});
		});
	},
	/* Appends or deletes the row (or column) of the current cell, where its td allows it. */
	change: function (op, attr, kind) {
		var self = this;
		var td = this.current;
		if (!td || td.getAttribute(attr) !== kind) {
			alert('First select a cell of a ' + (kind === 'row' ? 'row' : 'column') + ' that allows this.');
			return;
		}
		var cell = this.cellOf(td);
		this.post(op, {reportIndex: cell.reportIndex, column: cell.column, row: cell.row}, function (text) {
			if (text) { alert(text); }
			self.load();
		});
	},
	appendReportRow: function () { this.change('write_appenddata', 'ap', 'row'); },
	appendReportColumn: function () { this.change('write_appenddata', 'ap', 'col'); },
	deleteReportRow: function () { this.change('write_deletedata', 'del', 'row'); },
	deleteReportColumn: function () { this.change('write_deletedata', 'del', 'col'); }
});
