/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from androidx.
 */
package net.zalrilix.btstracker.bts_services;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
