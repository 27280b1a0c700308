/*
 * Another FileProvider subclass with no added code, so it behaves exactly like FileProvider.
 */
package net.cybelia.guess.movie.content;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
