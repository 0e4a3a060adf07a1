package com.allavan.ordering.ui.store

import android.content.Context
import android.widget.Toast

/** 短提示 */
fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
