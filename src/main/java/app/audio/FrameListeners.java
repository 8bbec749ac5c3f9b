/*
 * Passes each metadata, frame and error callback on to every listener in a set, so one source can
 * feed many consumers.
 */
package app.audio;

import org.jflac.frame.Frame;

import java.util.HashSet;
import java.util.Iterator;

class FrameListeners implements FrameListener {
	private HashSet listeners;
	
	FrameListeners() {
		listeners = new HashSet();
	}
	
	@Override
	public void processMetadata(MetadataBlock metadata) {
		// Holding the set's lock while iterating keeps the set from changing during the pass; an
		// empty set makes each call do nothing, and the order listeners are called in is
		// unspecified.
		synchronized (listeners) {
			for (final Iterator i = listeners.iterator(); i.hasNext();) {
				FrameListener listener = ((FrameListener)i.next());							
				
				listener.processMetadata(metadata);
			}
		}
	}

	@Override
	public void processFrame(Frame frame) {
		synchronized (listeners) {
			for (final Iterator i = listeners.iterator(); i.hasNext();) {
				FrameListener listener = ((FrameListener)i.next());

				listener.processFrame(frame);
			}
		}
	}

	@Override
	public void processError(String msg) {
		synchronized (listeners) {
			for (final Iterator i = listeners.iterator(); i.hasNext();) {
				FrameListener listener = ((FrameListener)i.next());
							
				listener.processError(msg);
			}
		}
	}
}
