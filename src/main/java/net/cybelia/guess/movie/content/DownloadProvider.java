/*
 * Subclasses FileProvider without adding code, so it behaves exactly like FileProvider.
 */
package net.cybelia.guess.movie.content;

import android.support.v4.content.FileProvider;

public class DownloadProvider extends FileProvider {
}
