/*
 * Base for processors that handle an intent and return a result code.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Intent;

/**
 * Group message abstract processor
 */
public abstract class InfoProcessor {

    public abstract int process(Intent intent);
}
