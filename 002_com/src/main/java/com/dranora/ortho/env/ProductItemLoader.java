/*
 * Drains a shared stack of remote resources, turning each template database resource into a
 * ProductItem added to a shared output list. Several instances can run on separate threads over
 * the same stack and list: popNext locks the stack so each resource goes to one worker only, while
 * the output list must handle concurrent adds itself. Resources that are not template databases
 * are skipped, and a failed load becomes warning 5703 or 5702 plus a log entry before the worker
 * moves on.
 */
package com.dranora.ortho.env;

import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.manufacturer.UnsupportedTemplateException;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.util.List;
import java.util.Stack;

public class ProductItemLoader implements Runnable {

	private Stack<RemoteResource> mInputList; // resources still to be loaded
												// as ProductItem objects

	private List<ProductItem> mOutputList;

	public ProductItemLoader(Stack<RemoteResource> input, List<ProductItem> output) {
		mInputList = input;
		mOutputList = output;
	}

	public void run() {
		try {
			RemoteResource remoteResource = popNext( mInputList );

			// The loop ends once popNext finds the stack empty; nothing is ever pushed back.
			while( remoteResource != null ) {

				if (remoteResource != null && remoteResource.isTemplateDB()) {

					try {

						mOutputList.add(
								new ProductItem( remoteResource) );

					} catch (UnsupportedTemplateException ex) {
						ValidationManager.getManager()
								.createWarningFromToday(
										5703,
										remoteResource.getName(),
										remoteResource.getFile(),
										5, 30);
						Log.reportException(
								"Unable to add unsupported product (" +
										remoteResource.getName() +
										") to Product Database", ex);
					} catch (TemplateLoadingException ex) {
						ex.printStackTrace();
						ValidationManager
								.getManager()
								.createWarningFromToday(
										5702,
										remoteResource.getName(),
										remoteResource.getFile(),
										5, 30);
						Log.reportException(
								"Error while adding product (" +
										remoteResource.getName() +
										") to Product Database", ex);
					} catch (LinkageError t) {
						// Catching LinkageError keeps one template whose classes fail to link from
						// ending this worker thread; it is reported as 5702 like an ordinary load
						// error.
						t.printStackTrace();
						ValidationManager
								.getManager()
								.createWarningFromToday(
										5702,
										remoteResource.getName(),
										remoteResource.getFile(),
										5,
										30);
						Log.reportException(
								"Error thrown while adding product ("
										+ remoteResource.getName()
										+ ") to Product Database", t);
					}
				}

				remoteResource = popNext( mInputList );
			}

		}
		finally {
			// Done in finally so this worker drops its references to the shared collections even
			// when run ends by an exception.
			mInputList = null;
			mOutputList = null;
		}

	}

	private static RemoteResource popNext( final Stack<RemoteResource> list) {
		RemoteResource remoteResource = null;

		// The emptiness check and the pop share one lock, so two workers cannot both see the last
		// element and one then pop an empty stack.
		synchronized(list) {
			if( !list.empty() ) {
				remoteResource = list.pop();
			}
		}

		return remoteResource;
	}
}
