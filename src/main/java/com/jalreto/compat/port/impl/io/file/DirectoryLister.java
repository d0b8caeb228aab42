package com.jalreto.compat.port.impl.io.file;

/**
 * Owner of the filters that match the names of a directory against a pattern.
 */
final class DirectoryLister
{
}
