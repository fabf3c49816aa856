// The note body editor. Android calls the GCSRT functions; the page queues what happened as
// {action, param} objects, tells RTE_LIB, and Android takes the queue with GCSRT.popActionQueue().
var GCSRT = (function () {
    var editor = document.getElementById('editor');
    var queue = [];
    var system = { copy: true, cut: true, paste: true, drag: true, drop: true };
    var pasteCount = 0;

    function post(action, param) {
        queue.push({ action: action, param: param });
        if (window.RTE_LIB) { RTE_LIB.notifyActionPerformed(); }
    }

    function changed() {
        post('input', cursor());
        states();
        if (window.RTE_LIB) { RTE_LIB.notifyContentChanged(); }
    }

    function cursor() {
        var sel = window.getSelection();
        if (!sel.rangeCount) { return {}; }
        var rect = sel.getRangeAt(0).getBoundingClientRect();
        return { visual: { yTop: Math.round(rect.top), yBottom: Math.round(rect.bottom) } };
    }

    function path(node) {
        var p = [];
        while (node && node !== editor) {
            p.unshift(Array.prototype.indexOf.call(node.parentNode.childNodes, node));
            node = node.parentNode;
        }
        return p;
    }

    function nodeAt(p) {
        var node = editor;
        for (var i = 0; i < p.length && node; i++) { node = node.childNodes[p[i]]; }
        return node || editor;
    }

    function anchor() {
        var sel = window.getSelection();
        var node = sel.rangeCount ? sel.getRangeAt(0).startContainer : null;
        while (node && node !== editor) {
            if (node.nodeName === 'A') { return node; }
            node = node.parentNode;
        }
        return null;
    }

    function link() {
        var a = anchor();
        return a ? a.getAttribute('href') : null;
    }

    // The link's bar shows for a caret inside a link; createLink and unlink act on a selection, so
    // the caret stands for its whole link.
    function selectLink() {
        var sel = window.getSelection();
        var a = sel.isCollapsed ? anchor() : null;
        if (a) {
            var range = document.createRange();
            range.selectNodeContents(a);
            sel.removeAllRanges();
            sel.addRange(range);
        }
    }

    function states() {
        var q = function (c) { try { return document.queryCommandState(c); } catch (e) { return false; } };
        var v = function (c) { try { return document.queryCommandValue(c); } catch (e) { return ''; } };
        // Chromium answers the highlight for backColor (hiliteColor gives '').
        post('states', {
            bold: q('bold'), italic: q('italic'), underline: q('underline'),
            bulletList: q('insertUnorderedList'), numberedList: q('insertOrderedList'),
            justifyLeft: q('justifyLeft'), justifyCenter: q('justifyCenter'),
            justifyRight: q('justifyRight'), justifyFull: q('justifyFull'),
            fontName: v('fontName'), fontSize: parseInt(v('fontSize'), 10) || 0,
            fontColor: v('foreColor'), highlight: v('backColor'),
            href: link(), hasSelection: !window.getSelection().isCollapsed
        });
    }

    function exec(command, value) {
        editor.focus();
        document.execCommand('styleWithCSS', false, command === 'hiliteColor');
        document.execCommand(command, false, value);
        changed();
    }

    function intercept(kind, event) {
        if (system[kind]) { return; }
        event.preventDefault();
        if (kind === 'paste') { post('paste', { pasteId: ++pasteCount }); return; }
        if (kind === 'drag' || kind === 'drop') { return; }
        var sel = window.getSelection();
        var box = document.createElement('div');
        if (sel.rangeCount) { box.appendChild(sel.getRangeAt(0).cloneContents()); }
        post(kind, { plaintext: sel.toString(), html: box.innerHTML });
        if (kind === 'cut') { document.execCommand('delete'); changed(); }
    }

    editor.addEventListener('input', changed);
    editor.addEventListener('focus', function () { post('focus'); states(); });
    editor.addEventListener('blur', function () { post('blur'); });
    editor.addEventListener('copy', function (e) { intercept('copy', e); });
    editor.addEventListener('cut', function (e) { intercept('cut', e); });
    editor.addEventListener('paste', function (e) { intercept('paste', e); });
    editor.addEventListener('dragstart', function (e) { intercept('drag', e); });
    editor.addEventListener('drop', function (e) { intercept('drop', e); });
    document.addEventListener('selectionchange', function () {
        var sel = window.getSelection();
        if (!sel.rangeCount || !editor.contains(sel.anchorNode)) { return; }
        var r = sel.getRangeAt(0);
        var param = cursor();
        param.selection = { startPath: path(r.startContainer), endPath: path(r.endContainer),
            startOffset: r.startOffset, endOffset: r.endOffset };
        post('selectionchanged', param);
        states();
    });

    return {
        editor: editor,
        setHtml: function (html) { editor.innerHTML = decodeURIComponent(html); post('setHtml'); states(); },
        getHtml: function () { return editor.innerHTML; },
        fetchHtml: function () { post('fetch', editor.innerHTML); },
        popActionQueue: function () { var q = JSON.stringify(queue); queue = []; return q; },
        refresh: states,
        setBold: function () { exec('bold'); },
        setItalic: function () { exec('italic'); },
        setUnderline: function () { exec('underline'); },
        setOrderedList: function () { exec('insertOrderedList'); },
        setUnorderedList: function () { exec('insertUnorderedList'); },
        setJustifyLeft: function () { exec('justifyLeft'); },
        setJustifyCenter: function () { exec('justifyCenter'); },
        setJustifyRight: function () { exec('justifyRight'); },
        setJustifyFull: function () { exec('justifyFull'); },
        setIndent: function () { exec('indent'); },
        setOutdent: function () { exec('outdent'); },
        setTextColor: function (color) { exec('foreColor', color); },
        setTextBackgroundColor: function (color) { exec('hiliteColor', color); },
        clearTextBackgroundColor: function () { exec('hiliteColor', 'transparent'); },
        setFontName: function (name) { exec('fontName', name); },
        setFontSize: function (size) { exec('fontSize', size); },
        hyperlink: function (url) { selectLink(); exec('createLink', url); },
        unhyperlink: function () { selectLink(); exec('unlink'); },
        insertImage: function (src, width, height) {
            exec('insertHTML', '<img src="' + src + '" width="' + width + '" height="' + height + '">');
        },
        paste: function (pasteId, html) { if (pasteId === pasteCount) { exec('insertHTML', html); } },
        setPlaceholder: function (text) { editor.setAttribute('data-placeholder', text); },
        setContentEditable: function (on) { editor.contentEditable = on ? 'true' : 'false'; },
        setUseSystemCopy: function (on) { system.copy = on; },
        setUseSystemCut: function (on) { system.cut = on; },
        setUseSystemPaste: function (on) { system.paste = on; },
        setUseSystemDrag: function (on) { system.drag = on; },
        setUseSystemDrop: function (on) { system.drop = on; },
        collapseCursor: function (focusNow) {
            var range = document.createRange();
            range.selectNodeContents(editor);
            range.collapse(false);
            var sel = window.getSelection();
            sel.removeAllRanges();
            sel.addRange(range);
            if (focusNow) { editor.focus(); }
        },
        restoreDOMSelection: function (startOffset, endOffset, startPath, endPath) {
            var range = document.createRange();
            try {
                range.setStart(nodeAt(startPath), startOffset);
                range.setEnd(nodeAt(endPath), endOffset);
            } catch (e) {
                range.selectNodeContents(editor);
                range.collapse(false);
            }
            editor.focus();
            var sel = window.getSelection();
            sel.removeAllRanges();
            sel.addRange(range);
            post('restoreDOMSelection');
        },
        search: function (text, caseSensitive, backwards, wholeWord) {
            post('search', !!(window.find && window.find(text, caseSensitive, backwards, true, wholeWord)));
        }
    };
})();
