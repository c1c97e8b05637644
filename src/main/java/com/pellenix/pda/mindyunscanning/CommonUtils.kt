/*
 * Shared helpers for China-locale date text, lowercase hex MD5, short toasts and AlertDialog
 * builders that callers must still show.
 */
package com.pellenix.pda.mindyunscanning

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new SimpleDateFormat is built on each call, so worker threads can call it too; for example,
 * the output is 2026-12-02 09:00:00.
 */
fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)

fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)

//MD5，小写十六进制
fun mindsoftMD5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

fun showToast(context: Context, msg: String?) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Returns the builder unshown, so callers can add buttons first.
 */
fun simpleDialog(context: Context, title: String, msg: String): AlertDialog.Builder =
    AlertDialog.Builder(context).setTitle(title).setMessage(msg)

/**
 * The OK button has no listener, so pressing it only closes the dialog.
 */
fun msgDialog(context: Context, title: String, msg: String): AlertDialog.Builder =
    simpleDialog(context, title, msg).setPositiveButton(R.string.dialog_btn_msg_ok, null)
