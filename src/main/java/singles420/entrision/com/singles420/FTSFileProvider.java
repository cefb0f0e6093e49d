/*
 * Empty subclass of androidx FileProvider that inherits its file-sharing behavior unchanged.
 */
package singles420.entrision.com.singles420;

import androidx.core.content.FileProvider;

public final class FTSFileProvider extends FileProvider {
}
