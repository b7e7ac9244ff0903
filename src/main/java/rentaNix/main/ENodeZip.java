package rentaNix.main;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

//========================================================================
/**  Zips a single project file (.EDP) into a .EDP.ZIP archive and back.
 *
 */
//========================================================================
public final class ENodeZip
//========================================================================
{
    //------------------------------------------------------------
    private ENodeZip()
    //------------------------------------------------------------
    {
    }

    /** Write the file <code>srcFilePath</code> into a new zip archive
     * <code>zipFilePath</code> as its only entry.
     * @param srcFilePath the file to compress
     * @param zipFilePath the zip archive to create (replaced if it exists)
     * @param entryName the name of the entry inside the archive
     * @throws IOException if the file cannot be read or the archive cannot be written
     */
    //--------------------------------------------------------------------
    public static void zip(String srcFilePath, String zipFilePath, String entryName) throws IOException
    //--------------------------------------------------------------------
    {
        // Resources close in reverse order: zipOut first, which writes the archive's directory,
        // then the source file.
        try (InputStream in = new FileInputStream(srcFilePath);
             ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath)))
        {
            // The name is stored as given. unzip finds the entry only with the same name, or with
            // null.
            zipOut.putNextEntry(new ZipEntry(entryName));
            in.transferTo(zipOut);
            zipOut.closeEntry();
        }
    }

    /** Extract one entry of the zip archive <code>zipFilePath</code> to the file
     * <code>outFilePath</code>.
     * @param zipFilePath the zip archive to read
     * @param outFilePath the file to write (replaced if it exists)
     * @param entryName the entry to extract, or null for the first file entry
     * @throws IOException if the archive cannot be read, holds no such entry, or the file cannot be written
     */
    //--------------------------------------------------------------------
    public static void unzip(String zipFilePath, String outFilePath, String entryName) throws IOException
    //--------------------------------------------------------------------
    {
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath)))
        {
            ZipEntry entry;
            // Entries are read in archive order. The first match wins; later entries with the same
            // name are ignored.
            while ((entry = zipIn.getNextEntry()) != null)
            {
                // Directory entries are skipped even when entryName is null.
                if (!entry.isDirectory() && (entryName == null || entryName.equals(entry.getName())))
                {
                    // The output file is created only for a matching entry; when nothing matches
                    // it is left untouched.
                    try (OutputStream out = new FileOutputStream(outFilePath))
                    {
                        // Reads only up to the end of the current entry.
                        zipIn.transferTo(out);
                    }
                    return;
                }
            }
        }
        // Reached when no entry matches, including for an empty archive. The message names the
        // archive and the entry, e.g. "p.EDP.ZIP : p.EDP".
        throw new FileNotFoundException(zipFilePath + (entryName == null ? "" : " : " + entryName));
    }
}
