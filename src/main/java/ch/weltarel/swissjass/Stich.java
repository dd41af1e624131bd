/*
 * Collects the cards of one round of play in the order they are laid, sums their points and
 * decides which card and which player win. Players are numbered 0 to 3, and the player of the card
 * at index i is mVorhandPlayer plus i, wrapped past 3. addCard and undoAddCard keep mPoints and
 * the trump-player flag in step with the card list, while the winner methods only read that list.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;

public class Stich {
	private Spiel mSpiel;
	private ArrayList<Card> mCards = new ArrayList<Card>();													// Karten im Stich
	private int mPoints;																										// Anzahl Punkte
																																					
	private String mTrumpfColor;																								// Trumpffarbe
	private boolean mHasTrumpferPlayed	= false;																// Hat der Trumpfspieler die letzte Karte gespielt?
	private int mVorhandPlayer;																									// Spieler der beginnen darf
	private String mVorhandColor;																								// Farbe vom ersten ausgespielten Blatt

	/**
	 * Trump color and starting player are copied from the Spiel once, at creation, so later
	 * changes there do not reach this object.
	 */
	Stich(Spiel aSpiel) {
		mTrumpfColor	= aSpiel.getTrumpfColor();
		mVorhandPlayer	= aSpiel.getNextPlayer();
		mVorhandColor	= "";
		mSpiel				= aSpiel;
	}
	public Spiel getSpiel()							{return mSpiel;}
	/**
	 * Returns the internal list itself, so changes made through it bypass the point sum in
	 * mPoints.
	 */
	public ArrayList<Card> getCards()		{return mCards; }			// Die Karten im Stich
	public int getPoints()							{return mPoints;}			// Anzahl Punkte

	public int getVorhandPlayer()				{return mVorhandPlayer;}
	public String getVorhandColor()			{return mVorhandColor;}
	public String getTrumpfColor()			{return mTrumpfColor;}
	public boolean getHasTrumpferPlayed()		{return mHasTrumpferPlayed;}

	/**
	 * Sets the card's point and bock values before storing it, then adds its points. The trump
	 * flag is recomputed from the card just added, so it only describes the last card.
	 */
	synchronized public void addCard(Card aCard) {
		int aPoint = mSpiel.getCardPoint(aCard.getCard());
		aCard.setPoint(aPoint);
		aCard.setBock(KI.isHighestColorCard(mSpiel, aCard.getCard()));
		mCards.add(aCard);
		mPoints += aPoint;
		
		// The first character of the card name is the color letter that getWinnerCardIndex
		// compares with the trump color.
		if (mCards.size() == 1) mVorhandColor = aCard.getCard().substring(0, 1);
		
		// getPlayerFromCard finds the card because it is already in mCards at this point.
		mHasTrumpferPlayed = mSpiel.getTrumpfPlayer() == getPlayerFromCard(aCard.getCard());
	}

	/**
	 * Expects at least one card; on an empty list get throws IndexOutOfBoundsException. The point
	 * value is looked up again from mSpiel rather than read from the card.
	 */
	synchronized public void undoAddCard() {
		Card aCard = mCards.get(mCards.size() - 1);
		int aPoint = mSpiel.getCardPoint(aCard.getCard());
		mPoints -= aPoint;
		mCards.remove(mCards.size() - 1);
		// With no cards left the flag becomes false.
		mHasTrumpferPlayed = mCards.size() > 0 && mSpiel.getTrumpfPlayer() == getPlayerFromCard(mCards.get(mCards.size() - 1).getCard());
	}

	public int getCardCount() {
		return mCards.size();
	}

	/**
	 * Applies the same rule as getWinnerCardIndex and gives the same index.
	 */
	public int getWinnerCard() {
		int aWinnerCardIndex	= 0;
		int aWinnerCardForce	= 0;
		String aWinningFarbe	= "";
		
		if (mCards.size() > 0) {
			aWinningFarbe		= mCards.get(0).getCard().substring(0, 1);
			aWinnerCardForce	= KI.getCardForce(mSpiel, mCards.get(0).getCard(), mTrumpfColor, false);		// 1. Karte der Stapel
			
			
			
			for (int i = 0; i < mCards.size(); i++) {
				Card aCard = mCards.get(i);
				String aCardFarbe = aCard.getCard().substring(0, 1);
				int aCardForce = KI.getCardForce(mSpiel, aCard.getCard(), mTrumpfColor, false);
				
				if ((aCardFarbe.equalsIgnoreCase(aWinningFarbe) && aCardForce > aWinnerCardForce) || (aCardFarbe.equalsIgnoreCase(mTrumpfColor) && !aWinningFarbe.equalsIgnoreCase(mTrumpfColor))) {
					aWinningFarbe		= aCardFarbe;
					aWinnerCardForce	= aCardForce;
					aWinnerCardIndex	= i;
				}
			}
		}
		return aWinnerCardIndex;
	}

	/**
	 * Starts with the first card as winner; a later card takes over if it has the winning color
	 * and a higher force from KI.getCardForce, or if it is trump while the winner is not. Example
	 * with trump T: A (force 5), A (force 8), T (force 2) gives index 1 by higher force, then
	 * index 2 by trump. A card of another non-trump color never wins; an empty trick gives 0.
	 */
	public int getWinnerCardIndex() {
		int aWinnerCardIndex	= 0;
		int aWinnerCardForce	= 0;
		String aWinningFarbe	= "";
		
		if (mCards.size() > 0) {
			aWinningFarbe		= mCards.get(0).getCard().substring(0, 1);
			aWinnerCardForce	= KI.getCardForce(mSpiel, mCards.get(0).getCard(), mTrumpfColor, false);		// 1. Karte der Stapel
			
			for (int i = 0; i < mCards.size(); i++) {
				Card aCard = mCards.get(i);
				String aCardFarbe = aCard.getCard().substring(0, 1);
				int aCardForce = KI.getCardForce(mSpiel, aCard.getCard(), mTrumpfColor, false);
				if ((aCardFarbe.equalsIgnoreCase(aWinningFarbe) && aCardForce > aWinnerCardForce) || (aCardFarbe.equalsIgnoreCase(mTrumpfColor) && !aWinningFarbe.equalsIgnoreCase(mTrumpfColor))) {
					aWinningFarbe		= aCardFarbe;
					aWinnerCardForce	= aCardForce;
					aWinnerCardIndex	= i;
				}
			}
		}
		return aWinnerCardIndex;
	}

	public int getWinner() {
		int aWinnerCardIndex = getWinnerCardIndex();
		// With mVorhandPlayer 2 and winning index 3 the sum 5 wraps to 1.
		int aWinner = mVorhandPlayer + aWinnerCardIndex;
		if (aWinner > 3) aWinner = aWinner - 4;
		return aWinner;
	}

	/**
	 * Compares names ignoring case; with no match the index stays 0, so the starting player is
	 * returned.
	 */
	public int getPlayerFromCard(String aCardName) {
		int aCardIndex = 0;
		for (int i = 0; i < mCards.size(); i++) {
			if (mCards.get(i).getCard().equalsIgnoreCase(aCardName)) aCardIndex = i;
		}
		
		int aPlayer = mVorhandPlayer + aCardIndex;
		if (aPlayer > 3) aPlayer = aPlayer - 4;
		return aPlayer;
	}
}
