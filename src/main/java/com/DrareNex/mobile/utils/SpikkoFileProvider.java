package com.DrareNex.mobile.utils;

import androidx.core.content.FileProvider;

/**
 * An empty subclass gives the manifest its own provider class name. All behaviour is
 * FileProvider's.
 */
public class SpikkoFileProvider extends FileProvider {

    /**
     * used for specifying  android manifest
     */

}
