package com.fr.report.cellElement;

/**
 * A file upload editor.
 */
public class FileCellEditorDef extends CellEditorDef {
}
