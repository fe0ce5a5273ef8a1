// Stand-in for the APK-expansion zip_file library's ZipResourceFile
// (com.android.vending.expansion.zipfile, not served by any registry). Reads a real zip with
// java.util.zip: the entry list (name, sizes, CRC-32, containing zip) and an entry's data stream.
package com.android.vending.expansion.zipfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** One entry of a zip file, read-only. */
    public static final class ZipEntryRO {
        public final String mZipFileName;
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        /** CRC-32 of the uncompressed data, or -1 when the zip does not record it. */
        public final long mCRC32;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        /** Path of the zip file that holds this entry. */
        public String getZipFileName() {
            return mZipFileName;
        }
    }

    private final String mZipFileName;
    private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFileName = zipFileName;
        ZipFile zip = new ZipFile(zipFileName);
        try {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    mEntries.put(entry.getName(), new ZipEntryRO(zipFileName, entry));
                }
            }
        } finally {
            zip.close();
        }
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> list = new ArrayList<>(mEntries.values());
        return list.toArray(new ZipEntryRO[0]);
    }

    /** The uncompressed data of an entry, or null if there is no such entry. Close it when done. */
    public InputStream getInputStream(String assetPath) throws IOException {
        if (!mEntries.containsKey(assetPath)) {
            return null;
        }
        final ZipFile zip = new ZipFile(mZipFileName);
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry == null) {
            zip.close();
            return null;
        }
        return new FilterInputStream(zip.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
    }
}
