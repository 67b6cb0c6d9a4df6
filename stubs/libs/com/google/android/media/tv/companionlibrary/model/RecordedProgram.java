/* Stand-in for the Android TV companion library's RecordedProgram; the app uses it as a type only. */
package com.google.android.media.tv.companionlibrary.model;

public class RecordedProgram {
}
