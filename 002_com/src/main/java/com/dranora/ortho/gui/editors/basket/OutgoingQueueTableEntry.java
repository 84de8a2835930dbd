package com.dranora.ortho.gui.editors.basket;

import com.dranora.ortho.series.ExaminationStorage;

import javax.swing.JLabel;

/**
 * The OutgoingQueueTableEntry class is used within the list of outgoing items.
 *
 */
public class OutgoingQueueTableEntry extends ExaminationStorageTableEntry
{
  /**
   * Creates a outgoing item table entry within the table based on the
   * provided examination storage.
   *
   * @param storage the series storage item.
   */
  public OutgoingQueueTableEntry(ExaminationStorage storage)
  {
    super(storage);
  }

  /**
   * Returns the icon matching the send status of this entry.
   *
   * @return the status icon as a label.
   */
  public JLabel getStatus()
  {
    // Any status other than the four listed, including SEND_STATUS_UNKNOWN and null, falls through
    // to the unknown icon. getSendStatus is read again for each comparison.
    if (mStorage.getSendStatus() == ExaminationStorage.SendStatus.SEND_STATUS_FAILED)
    {
      return Icons.getFailedIcon();
    }
    else if (mStorage.getSendStatus() == ExaminationStorage.SendStatus.SEND_STATUS_RETRY)
    {
      return Icons.getRetryIcon();
    }
    else if (mStorage.getSendStatus() == ExaminationStorage.SendStatus.SEND_STATUS_PENDING)
    {
      return Icons.getPendingIcon();
    }
    else if (mStorage.getSendStatus() == ExaminationStorage.SendStatus.SEND_STATUS_SENDING)
    {
      return Icons.getSendingIcon();
    }
    else
    {
      return Icons.getUnknownIcon();
    }
  }
}
