package ch.weltarel.swissjass;

/**
 * A played card: its name as in the carddesk (colour letter a-d and value 06-50,
 * e.g. "a09"), the points it counted in its Stich and whether it was Bock
 * (the highest card of its colour still in play) when it was played; a Weis
 * card is marked as played once its owner has played it.
 */
public class Card {
	private String mCard;																										// Kartenname, z.B. "c20"
	private int mPoint;																											// Punkte im Stich
	private boolean mBock;																										// War die Karte beim Ausspielen Bock?
	private boolean mPlayed;																									// Weiskarte schon gespielt?

	Card(String aCard) {
		mCard = aCard;
	}

	public String getCard()							{return mCard;}
	public int getPoint()								{return mPoint;}
	public boolean isBock()							{return mBock;}
	public boolean isPlayed()						{return mPlayed;}

	public void setCard(String aCard)		{mCard = aCard;}
	public void setPoint(int aPoint)		{mPoint = aPoint;}
	public void setBock(boolean aBock)		{mBock = aBock;}
	public void setPlayed(boolean aPlayed)	{mPlayed = aPlayed;}
}
