/*
 * Records an artifact that is split across disks: the disk where it starts and the content info of
 * each piece, in the order the pieces were added.
 */
package com.ibm.cic.author.core.internal.volrepowriter;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.IContentInfo;

import java.util.ArrayList;

/**
 * 
 * Representation of an artifact after it was splitted, the piece info is added to be used
 * to verify uncompress results
 *
 */

public class SplittedArtifact {

	private final IArtifact sourceArtifact;
	private final int       startDiskIndex;

	private final ArrayList pieceInfos = new ArrayList();

	public SplittedArtifact( IArtifact p_sourceArtifact, int p_startDiskIndex ) {
		super();
		sourceArtifact = p_sourceArtifact;
		startDiskIndex = p_startDiskIndex;
	}



	public IArtifact getSourceArtifact() {
		return sourceArtifact;
	}



	public int getStartDiskIndex() {
		return startDiskIndex;
	}



	public int getEndDiskIndex() {
		// Start plus piece count: an artifact starting at disk 2 with 3 pieces gives 5.
		return startDiskIndex + pieceInfos.size() ;
	}



	public int getPieceCount() {
		return pieceInfos.size();
	}
	
	public IContentInfo getPieceInfo( int pieceIndex ) {
		// Pieces are indexed in the order they were added; an index outside 0 to count-1 throws
		// IndexOutOfBoundsException.
		return (IContentInfo)pieceInfos.get( pieceIndex );
	}
	
	public void addPieceInfo( IContentInfo contentInfo ) {
		pieceInfos.add( contentInfo );
	}
	
	
	
	
}
