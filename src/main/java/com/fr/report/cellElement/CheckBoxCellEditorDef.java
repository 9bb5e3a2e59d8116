package com.fr.report.cellElement;

/**
 * A check box editor; its value is a Boolean.
 */
public class CheckBoxCellEditorDef extends ComboBoxCellEditorDef {
}
