/*
 * Moves exam folders between users through remote storage. An upload copies a source folder into a
 * transfer folder built from the recipient's and sender's user names, marks it ready, sends an
 * optional email and deletes the source. A download scans the current user's incoming transfer
 * folders and copies each ready exam into a destination, then deletes it. Subclasses build the
 * URLs for these folders; every resource is made through the shared mUtil. The TransferProgress
 * helper drives the status bar only when asked to, and each user of it calls completeProgress in a
 * finally block.
 */
package com.dranora.ortho.remoteservices;

import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.DebugUtils;
import com.dranora.util.EMailer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Abstract class for dealing with transferring exams between users. 
 * This abstract class contains generic methods for dealing with uploading and downloading
 * exams, building folder URLs, and current users.
 * Concrete subclasses can get specific URLs etc.
 */
public abstract class ServiceTransfer implements ServiceSpecTransfer {
	//Set statics
	protected static final RSServiceType SERVICE_TYPE = RSServiceType.TRANSFER;
	protected static final String TRANSFER_ROOT = "Transfers";
	protected static final String TO_USER_TRANSFER_ROOT = "ToUser";
	protected static final String FROM_USER_TRANSFER_ROOT = "FromUser";
	
	//Resource bundle
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.ortho.remoteservices.ResBundle");
	
	//Other instance variables
	protected RemoteServiceUtil mUtil;
	
	/**
	 * The util is stored first because every resource lookup and listing in this class goes
	 * through mUtil.
	 */
	public ServiceTransfer(RemoteServiceUtil theUtil) {
		setUtil(theUtil);
	}
	
	/**
	 * Retrieve defined service type - SERVICE_TYPE - defined above.
	 * @return the transfer service type
	 */	
	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}
	
	//
	//The methods defined below pertain to transferring exams between users
	public void uploadAllFolders(RemoteResource src, User userToTransferTo, boolean doProgress) {
		// The doProgress argument is not read here; a bar is always shown for the whole batch.
		DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "Uploading all folders from " + src.getFile());
		ServiceTransfer.TransferProgress progress;
		RemoteResource[] transferList = src.expandResource(true, false);
		if (transferList != null) {
			progress = new ServiceTransfer.TransferProgress(true);
			try {
				progress.setText(RESBUNDLE.getString("Upload_exam"));
				int numFiles = transferList.length;
				// One tick per entry plus one spare: 4 entries give a maximum of 5, and the bar
				// reaches 4 before completeProgress resets it.
				progress.setMaximum(numFiles + 1);
				for (int fileIndex = 0; fileIndex < numFiles; fileIndex++) {
					progress.addToProgress();;
					RemoteResource thisRes = transferList[fileIndex];					
					// Only folder entries are uploaded; plain files at the top level are passed
					// over.
					if (thisRes.isFolder()) {
						// The same user is passed as sender and recipient, so uploadFolder skips
						// the password prompt and sendEmailNotification sends nothing.
						uploadFolder(thisRes, thisRes.getName(), userToTransferTo, userToTransferTo, false);
					}
				}
			} 
			catch (Exception ex) {
				// The try wraps the whole loop, so one failing folder stops the folders after it.
				Log.reportException("Failed to Upload folders", ex);
			}
			finally {
				// The finally block resets the bar and clears the busy state even when an upload
				// throws.
				progress.completeProgress();;
			}
		}
	}
	
	public boolean uploadFolder(RemoteResource src, String examName, User userToTransferFrom, User userToTransferTo, boolean doProgress) {
		boolean folderCopied = false;
		ServiceTransfer.TransferProgress progress;

		DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "Upload folder " + src.getFile() + " to " + userToTransferTo.getUserName());
		
		UserTransferDetails transferToDetails = userToTransferTo.getTransferDetails();
		String password = transferToDetails.getTransferPassword();
		// A transfer to oneself needs no password; otherwise checkPassword prompts only if the
		// recipient has a non-empty transfer password.
		if (userToTransferFrom.equals(userToTransferTo) || checkPassword(password)) {
			progress = new ServiceTransfer.TransferProgress(doProgress);
			try {
				// The subclass builds this folder from the recipient's name and then the sender's
				// name, and getTransferFolder creates it if it is missing.
				RemoteResource transferFolder = getTransferFolder(userToTransferTo.getUserName(), userToTransferFrom.getUserName());
				RemoteResource transferExamFolder = transferFolder.makeRemoteResource(src.getName(), transferFolder, true);
				// A unique name is taken so an exam already waiting with the same name is not
				// overwritten.
				transferExamFolder = transferExamFolder.getUniqueResourceName();	//make a new unique name if necessary
				transferExamFolder.createFolder();
				progress.setText(RESBUNDLE.getString("Upload_exam"));
				// Marking ready, logging, email and deleting the source happen only when
				// copyFolder reports that every entry was copied.
				if (copyFolder(src, transferExamFolder, progress)) {
					transferExamFolder.markReady();
					Log.getUsageLog().println("Examination " + examName + " transferred from user " + userToTransferFrom.getFullName() + " to " + userToTransferTo.getFullName());
					// The email result is ignored, so a failed notification does not change the
					// return value.
					sendEmailNotification(userToTransferFrom, userToTransferTo, examName);
					folderCopied = true;
					// A failed delete counts only if the source still exists; the user is warned
					// and the error is logged.
					if (!src.delete(true) && src.exists()) {
						OVDialogFactory.showMessage(MainFrame.getFrame(), RESBUNDLE.getString("no_delete_on_upload", new I18NString[]{I18NString.getI18NString(examName)}), OVDialogType.WARNING);
						Log.getErrorLog().println("Failed to delete uploaded folder " + src.getFile());
						// The result of this second delete is not checked.
						src.delete(true);	//but try to do so later
					}
				}
			} 
			catch (Exception ex) {
				// An exception thrown after folderCopied was set, for example in the delete step,
				// still leads to a true result.
				Log.reportException("failed to upload folder" + src.getFile() + " to " + userToTransferTo.getUserName(), ex);
			}
			finally {
				progress.completeProgress();;
			}
		}
		
		return folderCopied;
	}
	
	//Send EMail if neccessary - returns if sent ok - this does not guarantee the email will appear at the remote site
	private boolean sendEmailNotification(User userToTransferFrom, User userToTransferTo, String examName) {
		// Returns true when email is not permitted, so nothing to send counts as success;
		// otherwise it stays false unless the mail is queued.
		boolean sentOK = false;
			
		if (!OVFeatureManager.permitEmail()) {
			sentOK = true;
		}
		else {
			try {
				UserTransferDetails transferToDetails = userToTransferTo.getTransferDetails();
				// A transfer to oneself leaves sentOK false without an error.
				if (!userToTransferFrom.equals(userToTransferTo)) {		//don't bother if sending to yourself
					// Both an SMTP server and a recipient address are needed; any exception from
					// these checks is caught below and reported.
					if (OVPreferences.getSmtpServer() != null && OVPreferences.getSmtpServer().length() > 0 
							&& transferToDetails.getEmailAddress().length() > 0) {
						String title = RESBUNDLE.getString("transfer_email_title", new I18NString[]{I18NString.getI18NString(userToTransferFrom.getFullName())});
						String message = RESBUNDLE.getString("transfer_email_body", new I18NString[]{I18NString.getI18NString(examName),
								I18NString.getI18NString(userToTransferTo.getUserName()),I18NString.getI18NString(userToTransferFrom.getFullName())});
						// The preferences address is the default sender, replaced by the sender's
						// own transfer address when it is non-empty.
						String fromAddress = OVPreferences.getFromAddress();
						String currentUserEmailAddress = userToTransferFrom.getTransferDetails().getEmailAddress();
						if (currentUserEmailAddress.length() > 0) 
							fromAddress = currentUserEmailAddress; 
						DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "Sending Transfer Email from " + userToTransferFrom.getUserName() + " to " + userToTransferTo.getUserName());			
						// The software identity text is appended after the localized body.
						message += ValidationManager.getSoftwareIdentityInfo();	//add software identity
						if (fromAddress.length() > 0) {
							// queueMail only queues the message, so true means it was queued, not
							// delivered.
							sentOK = EMailer.queueMail(OVPreferences.getSmtpServer(), fromAddress, transferToDetails.getEmailAddress(), null, title, message, false);
						}
						else {
							Log.reportError("No From address set up for Email transfer from " + userToTransferFrom.getFullName() + ". Email was not sent.");
						}
					}
					else {
						DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "No Email details set up for transfer to " + userToTransferTo.getUserName());
					}
				}
			}
			catch (Exception ex) {
				Log.reportException("Failed to send transfer Email to " + userToTransferTo.getFullName(), ex);
			}
		}
		
		return sentOK;
	}
	//This method checks for folders in the current user's folder, and if it finds one tries to copy it to the specified
	//destination.
	public boolean downloadFolder(RemoteResource dst, boolean doProgress) {
		boolean downloaded = false;
		ServiceTransfer.TransferProgress progress;

		// The suffix is the current user's name, or an empty string when no user is set.
		RemoteResource[] transferList = getToUserTransferFolderList(getDefaultTransferSuffix());
		DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "Checking Download from " + dst.getFile());
		if (transferList != null) { //go through the list of folders where this user does indeed have exams to transfer
			for (int fileIndex = 0; fileIndex < transferList.length; fileIndex++) {
				RemoteResource transferFolder = transferList[fileIndex];
				//Now go through the individual exams
				RemoteResource[] examList = transferFolder.expandResource(true, true);
				for (int examIndex = 0; examIndex < examList.length; examIndex++) {
					RemoteResource thisRes = examList[examIndex];
					// The unique destination name is worked out before the readiness check, so it
					// is computed even for exams that get skipped.
					RemoteResource transferExamToFolder = dst.makeRemoteResource(thisRes.getName(), dst, true);
					transferExamToFolder = transferExamToFolder.getUniqueResourceName();		//make a new unique name if necessary
					if (folderIsReady(thisRes, true)) {
						progress = new ServiceTransfer.TransferProgress(doProgress);
						try {
							progress.setText(RESBUNDLE.getString("Download_exam"));
							transferExamToFolder.createFolder();
							// downloaded becomes true once any single exam copies in full.
							if (copyFolder(thisRes, transferExamToFolder, progress)) {
								downloaded = true;
								// When the delete fails and the exam still exists, it is marked
								// unready so a later scan does not fetch it again.
								if (!thisRes.delete(true) && thisRes.exists()) {
									OVDialogFactory.showMessage(MainFrame.getFrame(), RESBUNDLE.getString("no_delete_on_download", new I18NString[]{I18NString.getI18NString(thisRes.getFile())}), OVDialogType.WARNING);
									Log.getErrorLog().println("Failed to delete uploaded folder " + thisRes.getFile());
									thisRes.markUnready();	//so we don't put it up again
									thisRes.delete(true);	//but try to do so later
								}
							}
						} 
						catch (Exception ex) {
							Log.reportException("Failed to download " + thisRes.getFile(), ex);
						}
						finally {
							progress.completeProgress();;
						}
					}
					else {
						// A folder that has no ready file yet, such as one still being uploaded,
						// is logged on every scan and left in place.
						Log.reportError("folder " + thisRes.getName() + " not ready for transfer " + thisRes.getName());
						DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "folder " + thisRes.getName() + " not ready for transfer " + thisRes.getName());
					}
				}
			}
		}
		
		return downloaded;
	}
	//Get the list of transfer folders for the given "to user" suffix
	private RemoteResource[] getToUserTransferFolderList(String toSuffix) {
		// Stays null when the subclass supplies no URL, and downloadFolder then does nothing.
		RemoteResource[] list = null;
		
		URL transferFolderURL = makeToUserTransferFolderURL(toSuffix);
		if (transferFolderURL != null) {
			RemoteResource transferFolder = mUtil.makeResource(transferFolderURL, true);
			list = getTransferFolderList(transferFolder);
		}
		
		return list;
	}
	
	public RemoteResource getTransferFolder(String toSuffix, String fromSuffix) {
		// Returns null when the subclass supplies no URL.
		RemoteResource transferFolder = null;
		
		URL folderURL = makeFromUserTransferFolderURL(toSuffix, fromSuffix);
		if (folderURL != null) {
			transferFolder = mUtil.makeResource(folderURL, true);
			if (!transferFolder.exists()) 
				transferFolder.createFolder();	//create the folder on the fly
		}
		
		return transferFolder;
	}
	
	//Return this transfer folder's contents
	public RemoteResource[] getTransferFolderList(RemoteResource transferFolder) {
		return mUtil.getRemoteResourceList(transferFolder, true, true, true);
	}


//The following methods are just pass-through methods for other functions
	public RemoteResource makeResource(String name, RemoteResource parent, boolean isFolder) throws MalformedURLException {
		return mUtil.makeResource(name, parent, isFolder);
	}
		
	protected void setUtil(RemoteServiceUtil theUtil) {
		mUtil = theUtil;
	}

	
	
	//
	//Helper methods
	//Simple method to get current user suffix
	protected String getDefaultTransferSuffix() {
		// An empty suffix is returned when there is no current user name.
		String suffix = "";
		String currentUserName = Environment.getCurrentUserName();
		if (currentUserName != null) {
			suffix = currentUserName;
		}
		return suffix;
	}
	
	//Append a suffix to an url
	protected URL appendSuffix(URL theURL, String suffix) {
		// The suffix goes before any trailing slash: "…/ToUser/" with "bob" becomes
		// "…/ToUser_bob/", and "…/ToUser" becomes "…/ToUser_bob".
		boolean addTerm = false;
		URL newURL = theURL;

		String thePath = theURL.toExternalForm();
		if (thePath.endsWith("/")) {
			addTerm = true;
			thePath = thePath.substring(0, thePath.length() - 1);
		}
		thePath += "_" + suffix;
		if (addTerm) thePath += "/";
		try {
			newURL = new URL(thePath);
		}
		catch (MalformedURLException ex) {
			// If the new URL is malformed, the original URL is returned unchanged.
			Log.reportException(ex);
		}
		
		return newURL;
	}
	
	//make a folder for the specified user to download folders into
	protected abstract URL makeFromUserTransferFolderURL(String toSuffix, String fromSuffix);
	
	protected abstract URL makeToUserTransferFolderURL(String toSuffix);
	
	/**
	 * Copy all files and folders from one remote resource to another
	 * @param src the resource to copy from
	 * @param dst the resource to copy into
	 * @param progress the progress display to update
	 * @return true if everything was copied
	 */
	private boolean copyFolder(RemoteResource src, RemoteResource dst, ServiceTransfer.TransferProgress progress) {
		// The result is false if any entry fails, but the loop keeps copying the remaining
		// entries.
		boolean allOK = true;
		
		try {
			DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "Checking transfer of folder " + src.getName() + " to " + dst.getName());
			RemoteResource[] transferList = src.expandResource(true, true);
			if (transferList != null) {
				RemoteResource currentDstFolder = dst;
				// For a folder with 3 files and 1 subfolder, the maximum is 5 and the bar ticks 4
				// times. Nested folders use a silent progress, so the bar counts only top-level
				// entries.
				progress.setMaximum(transferList.length + 1);
				for (int fileIndex = 0; fileIndex < transferList.length; fileIndex++) {
					try {
						RemoteResource thisRes = transferList[fileIndex];
						progress.addToProgress();;
						if (!thisRes.isFolder()) {
							// Backed-up files and ready files are not copied. Commit and save
							// files are also skipped when the source folder has a DCM report.
							if (thisRes.isBackedUpFile() || thisRes.isReady() || 
								((thisRes.isCommit() || thisRes.isSave()) && src.hasDcmReport())) {
								DebugUtils.println(DranoRaDebugControl.USER_EXAM_TRANSFER, "file " + thisRes.getName() + " not transferred as not needed.");
							}
							else {
								// Files are written straight into dst under their source names.
								RemoteResource newFile = dst.makeRemoteResource(thisRes.getName(), dst, false);
								if (!newFile.copyFrom(thisRes)) {
									Log.reportError("Failed to copy "  + thisRes.getName() + " to " + dst.getName());
									allOK = false;
								}
							}
						}
						else {
							// A matching subfolder is created in dst and filled by recursion; a
							// failure inside it clears allOK here too.
							currentDstFolder = dst.makeRemoteResource(thisRes.getName(), dst, true);
							currentDstFolder.createFolder();
							ServiceTransfer.TransferProgress noprogress = new ServiceTransfer.TransferProgress(false);
							if (!copyFolder(thisRes, currentDstFolder, noprogress)) allOK = false;
						}
					}
					catch (Exception ex) {
						Log.reportException("Failed to transfer " + transferList[fileIndex].getFile(), ex);
						allOK = false;
					}
				}
			}
		}
		catch (Exception ex) {
			Log.reportException("Failed to transfer " + src.getFile(), ex);
			allOK = false;
		}
		
		return allOK;
	}
	
	//Check folders is ready
	private boolean folderIsReady(RemoteResource src, boolean onlyIfReady) {
		// With onlyIfReady false the folder is taken as ready without looking inside it.
		boolean isReady = true;
		
		if (onlyIfReady) {
			isReady = false;
			RemoteResource[] checkRes = src.expandResource(true, true);
			// Returns true as soon as any non-folder entry is ready; a folder with no entries is
			// not ready.
			for (int fileIndex = 0; fileIndex < checkRes.length; fileIndex++) {
				RemoteResource thisRes = checkRes[fileIndex];
				if (!thisRes.isFolder() && thisRes.isReady()) {
					isReady = true;
					break;
				}
			}
		}
		
		return isReady;
	}
	
	//Check password
	private boolean checkPassword(String password) {
		// No password, or an empty one, means access is allowed at once.
		boolean passwordOK = true;
		if (password != null && password.length() > 0) {
			passwordOK = false;
			// Up to three tries are allowed: wrong, wrong, right gives true, and three wrong
			// entries give false.
			for (int checkCount = 0; checkCount < 3 && !passwordOK; checkCount++) {
				String enteredPassword = OVDialogFactory.showPassword(MainFrame.getFrame(), RESBUNDLE.getString("Enter_transfer_password"));
				// Cancelling the dialog gives null, which ends the prompting with false.
				if (enteredPassword == null) break;	//return now
				passwordOK = password.equals(enteredPassword);
				if (!passwordOK) {
					OVDialogFactory.showMessage(MainFrame.getFrame(), RESBUNDLE.getString("transfer_password_invalid"), OVDialogType.WARNING);
					passwordOK = false;
				}
			}
		}
		return passwordOK;
	}
	
	//
	//Inner class for handling progress updates
	public static class TransferProgress {
		/**
		 * The text is kept so setMaximum can show it again. With doProgress false, mBar stays null
		 * and every method does nothing.
		 */
		private String mTransferText = "";
		private OVProgressBar mBar = null;
		private int mMaximum = 0;;
		
		public TransferProgress(boolean doProgress) {
			if (doProgress) {
				// The main frame is registered as busy here, and only completeProgress removes it
				// again.
				mBar = Environment.getStatusBar();
				TimePassing.addBusyComponent(MainFrame.getFrame());
			}
		}
		
		public void setText(String displayName) {
			if (mBar != null) {
				mTransferText = displayName;
				mBar.setStatus(displayName);
			}			
		}
		
		public void setMaximum(int maxNumber) {
			if (mBar != null) {
				mMaximum = maxNumber;
				mBar.setStatusBarMaximum(mMaximum);
				// The stored text is shown again after the maximum changes.
				mBar.setStatus(mTransferText);
			}
		}
		
		public void completeProgress() {
			if (mBar != null) {
				mBar.setStatusBarMaximum(mMaximum);
				mBar.reset2Idle();
				TimePassing.removeBusyComponent(MainFrame.getFrame());
			}
		}
		
		public void addToProgress() {
			if (mBar != null) {
				// Adds one to the bar's current value; the count is not capped at the maximum
				// here.
				mBar.setStatus(mBar.getStatusValue() + 1);
			}			
		}
	}
}
