package com.norvano.family360.activities

import android.content.Context
import android.widget.ArrayAdapter

/**
 * The destination picker's rows: one place name each, in the order given.
 */
class DestinationListAdaptor(names: ArrayList<String?>, context: Context) :
    ArrayAdapter<String?>(context, android.R.layout.simple_list_item_1, names)
