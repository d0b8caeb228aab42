package com.jalreto.ui.widgets;

/**
 * Base class for items.
 */
public abstract class BaseItem extends Item {
}
