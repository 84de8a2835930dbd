/*
 * Holds one row of the download table: the constructor turns the raw fields of a download-list
 * line into column objects and decides whether the item needs downloading. getValueAtColumn maps
 * the table's column indices to these objects, with placeholders for missing values, and every
 * column is read-only. equalsEntry treats two rows as equal when manufacturer, product name and
 * remote version match.
 */
package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.swing.table.MTLTableRowEntry;
import com.dranora.env.i18n.DateParser;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.gui.templatemanagement.model.DateColumn;
import com.dranora.ortho.gui.templatemanagement.model.DownloadColumn;
import com.dranora.ortho.gui.templatemanagement.model.ManufacturerColumn;
import com.dranora.ortho.gui.templatemanagement.model.ProductNameColumn;
import com.dranora.ortho.gui.templatemanagement.model.TypeColumn;
import com.dranora.util.VersionTranslator;

import java.io.File;
import java.util.Date;

public class ProsthesisManagerDownloadTableEntry implements MTLTableRowEntry
  {
    private File mFile;
    private String mClassPath;
    private ManufacturerColumn mManufacturer;
    private ProductNameColumn mProductName;
    private VersionTranslator mVersion;
    private TypeColumn mType;
    private DateColumn mExpiryDate;
    private VersionTranslator mLocalVersion;
    private DownloadColumn mDownloadColumn;

    public ProsthesisManagerDownloadTableEntry(File file, String classPath, String manufacturerName, String productName, String version,
        String localVersion, String type, String strDate, String expDate)
      {
        mFile = file;
        mClassPath = classPath;

        // Manufacturer Column
        mManufacturer = new ManufacturerColumn(manufacturerName, productName);

        // Product Name
        mProductName = new ProductNameColumn(manufacturerName, productName);

        // Prosthesis Type
        mType = new TypeColumn(ProsthesisType.getProsthesisType(type));

        // The expiry date must be in day/month/year form; if it does not parse, the field stays
        // null and the expiry column shows ?.
        Date date = DateParser.parse(expDate, "dd/MM/yyyy");
        if (date != null)
          mExpiryDate = new DateColumn(date);

        // A null or empty version string leaves its translator null, which the download decision
        // and the version columns treat as unknown.
        if (version != null && version.length() > 0)
          mVersion = new VersionTranslator(version);
        if (localVersion != null && localVersion.length() > 0)
          mLocalVersion = new VersionTranslator(localVersion);

        // A download is needed unless both versions exist and their version numbers are equal:
        // remote 2.1.0 against local 2.1.0 gives false, while an empty local version always gives
        // true.
        boolean download = true;
        if (mVersion != null && mLocalVersion != null)
          {
            download = !mVersion.getVersionNumber().equals(mLocalVersion.getVersionNumber());
          }
        mDownloadColumn = new DownloadColumn(download, manufacturerName + " " + mProductName);
      }

    /**
     * Returns the flag computed in the constructor; the table uses it to decide whether to select
     * its download column.
     */
    public boolean requiresDownload()
      {
        return mDownloadColumn.getValue();
      }

    public Object getValueAtColumn(int columnIndex)
      {
        Object data = null;
        switch (columnIndex)
          {
          case ProsthesisManagerDownloadTable.COLUMN_MANUFACTURER:
            data = mManufacturer;
            break;
          case ProsthesisManagerDownloadTable.COLUMN_PROSTHESIS:
            data = mProductName;
            break;
          case ProsthesisManagerDownloadTable.COLUMN_EXPIRY:
            // Missing values show as ? for expiry, an empty string for the remote version and -
            // for the local version.
            data = mExpiryDate != null ? mExpiryDate : "?";
            break;
          case ProsthesisManagerDownloadTable.COLUMN_TYPE:
            data = mType;
            break;
          case ProsthesisManagerDownloadTable.COLUMN_VERSION:
            data = mVersion != null ? (mVersion.getVersionNumber()) : "";
            break;
          case ProsthesisManagerDownloadTable.COLUMN_LOCALVERSION:
            data = mLocalVersion != null ? (mLocalVersion.getVersionNumber()) : "-";
            break;
          case ProsthesisManagerDownloadTable.COLUMN_DOWNLOAD:
            data = mDownloadColumn;
            break;
          }
        return data;
      }

    public void setValueAtColumn(int column, Object object)
      {
        // Not editable
      }

    public boolean isColumnEditable(int column)
      {
        // None are editable
        return false;
      }

    public boolean equalsEntry(MTLTableRowEntry entry)
      {
        boolean equals = false;

        if (entry instanceof ProsthesisManagerDownloadTableEntry)
          {
            ProsthesisManagerDownloadTableEntry pEntry = (ProsthesisManagerDownloadTableEntry) entry;

            // Compares manufacturer and product name through their compare objects and the remote
            // versions with equals; local version, type and expiry play no part.
            equals = mManufacturer.getCompareObject().equals(pEntry.mManufacturer.getCompareObject())
                && mProductName.getCompareObject().equals(pEntry.mProductName.getCompareObject()) && mVersion.equals(pEntry.mVersion);
          }

        return equals;
      }
  }
