/*
 * Declares an abstract list adapter that also acts as a SectionIndexer, adding no members.
 */
package com.dalvedor.fspackage.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class ContactsAdapter extends BaseAdapter implements SectionIndexer {
}
