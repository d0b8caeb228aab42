/*
 * Accepts a directory entry only when its entire name matches the stored regular expression,
 * because matches() requires a full match; the directory argument and the owning lister are not
 * consulted.
 */
package com.jalreto.compat.port.impl.io.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class PatternFilenameFilter
  implements FilenameFilter
{
  final DirectoryLister owner;
  final Pattern pattern;

  PatternFilenameFilter(DirectoryLister paramDirectoryLister, Pattern paramPattern)
  {
    this.owner = paramDirectoryLister;
    this.pattern = paramPattern;
  }

  @Override
  public final boolean accept(File paramFile, String paramString)
  {
    return this.pattern.matcher(paramString).matches();
  }
}
