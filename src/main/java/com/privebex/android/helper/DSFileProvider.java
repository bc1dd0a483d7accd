/*
 * FileProvider subclass with no added members, so it behaves exactly like FileProvider.
 */
package com.privebex.android.helper;

import androidx.core.content.FileProvider;

public class DSFileProvider extends FileProvider {
}
