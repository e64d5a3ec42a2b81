/*
 * Empty marker type with no fields or methods.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.model;

public class LabelEmpty {
}
