package app.audio;

import org.jflac.frame.Frame;

import java.util.HashSet;
import java.util.Iterator;

class ListenerBroadcaster implements MediaVisitor {
	private HashSet listeners;
	
	ListenerBroadcaster() {
		listeners = new HashSet();
	}
	
	@Override
	public void visitAlbum(AbstractSegment metadata) {
		synchronized (listeners) {
			for (final Iterator i = listeners.iterator(); i.hasNext();) {
				MediaVisitor listener = ((MediaVisitor)i.next());							
				
				listener.visitAlbum(metadata);
			}
		}
	}

	@Override
	public void visitTrack(Frame frame) {
		synchronized (listeners) {
			for (final Iterator i = listeners.iterator(); i.hasNext();) {
				MediaVisitor listener = ((MediaVisitor)i.next());

				listener.visitTrack(frame);
			}
		}
	}

	@Override
	public void visitText(String msg) {
		synchronized (listeners) {
			for (final Iterator i = listeners.iterator(); i.hasNext();) {
				MediaVisitor listener = ((MediaVisitor)i.next());
							
				listener.visitText(msg);
			}
		}
	}
}
