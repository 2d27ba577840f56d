package com.norlator.util;

import java.io.File;

/**
 * Class for a generalized file, which holds its name either relative to
 * a common base dir or absolute. The files base is not handled automatically,
 * to get the relative path to the LiTESTD from a project dir or src dir,
 * these all have to have the same base.
 *
 */

public class GeneralizedFile
{
  /**
   * class of file exceptions
   */
  public class GeneralFileException extends Exception {}
  
  /**
   * class of file exceptions
   */
  public class GenFilePathError extends GeneralFileException {}

  /**
   * class of file exceptions which are raised due to null arguments
   */
  public class GenFileNullArgError extends GeneralFileException {}

  /**
   * the base directory of Java host to which filename is relative to (if set)
   */
  private File base = null;

  /**
   * the filename relative to base (if not absolute)
   */
  private File rel = null;

  /**
   * the absolute filename (if not relative)
   */
  private File abs = null;

  
  /**
   * @param givenFile the file to set
   * @throws GeneralFileException if the file is null or cannot be resolved against the base
   */
  public void setFile(File givenFile) throws GeneralFileException
  {
    if(givenFile == null)
    {
      // Fields are left unchanged when this throws.
      throw new GenFileNullArgError();
    }
    if(givenFile.isAbsolute() == true)
    {
      abs = givenFile;
      if(base != null)
      {
        /* try to get the relative path */
        try
        {
          // The absolute file is kept even when no relative path to base exists, in which case rel
          // is null.
          rel = FilePathUtil.getRelativePath(base, givenFile);
        }
        catch (FilePathUtil.NoRelativePathException e)
        {
          rel = null;
        }
      }
      else
      {
        rel = null;
      }
    }
    else // filename relative
    {
      if(base != null)
      {
        try
        {
          // If resolution fails the exception is raised before any field is assigned, so the
          // previous state is kept.
          abs = FilePathUtil.resolveRelativePath(base, givenFile);
          rel = givenFile;
        }
        catch (FilePathUtil.FilePathUtilException e)
        {
          /* bad path, for instance ../ behind base dir */
          throw new GenFilePathError();
        }
      }
      else
      {
        // Without a base only the relative name is kept. setBase fills in abs later.
        abs = null;
        rel = givenFile;
      }
    }
  }

  /**
   * Sets the base file.
   * 
   * @param givenBase the base file to set
   * @throws GenFileNullArgError if the given base is null
   */
  public void setBase(File givenBase) throws GenFileNullArgError
  {
    if(givenBase == null)
    {
      throw new GenFileNullArgError();
    }
    base = givenBase;
    // A known absolute file wins: rel is recomputed against the new base, so a base change keeps
    // the same absolute file.
    if(abs != null)
    {
      try
      {
        rel = FilePathUtil.getRelativePath(givenBase, abs);
      }
      catch (FilePathUtil.NoRelativePathException e)
      {
        rel = null;
      }
    }
    else
    {
      // This is reached only for a file set relative before any base existed.
      if((rel != null) && (abs == null))
      {
        /* no absolute file set till now, so construct absolute with given base */
        try
        {
          abs = FilePathUtil.resolveRelativePath(givenBase, rel);
        }
        catch (FilePathUtil.BadArgumentException e)
        {
          abs = null;
        }
      }
    }
  }

  /**
   * Gets the base dir
   *
   * @return the base dir, or null if no base dir set
   */
  public File getBase()
  {
    return base;
  }

  /**
   * Gets the absolute file path
   *
   * @return the absolute file path, 
   * or null if not set, or only relative path set, but no base dir
   */
  public File getAbsolute()
  {
    return abs;
  }

  /**
   * Gets the relative file path
   *
   * @return the relative file path,
   * or null if not set, or only absolute file set, but not a suitable base dir
   */
  public File getRelative()
  {
    return rel;
  }

  /**
   * Returns the short name of the file, that is the name with out path,
   * or the empty string, if no file is set.
   *
   * @return the short name of the file
   */
  public String getFileName()
  {
      /* the relative path is better than the absolute one */
    if(rel != null)
    {
      return rel.getName();
    }
    else
    {
      if(abs != null)
      {
        return abs.getName();
      }
      else
      {
        return "";
      }
    }
  }
  
  /**
   * Returns the short name of the file, that is the name with out path
   * and without the extension
   * e.g. /tmp/abc.log.txt returns abc.log
   *
   * @return the short name of the file
   */
  public String getFileNameWOExt()
  {
    String theFileName = getFileName();
    
    // Only a dot after the first character counts, so ".profile" is returned whole.
    int dotIndex = getFileName().lastIndexOf('.');
    
    if (dotIndex > 0)
    {
      return theFileName.substring(0, dotIndex);
    }
    else
    {
      return theFileName;
    }
  }

  /**
   * Returns the string representation of this generalized file object.
   * Typically used in debug messages
   * before base dir, absolute, and relative path of the file are
   * written. If one of them is undefined, "------" is written instead.
   *
   * @return the string representation of this class, typically used in debug messages
   */
  public String toString()
  {
    return (
            "base= '" + ((base != null) ? base.toString() : "------") + "'" +
            " abs='" + ((abs != null) ? abs.toString() : "------") + "'" +
            " rel='" + ((rel != null) ? rel.toString() : "------") + "'"
           );
  }
  
}
