/*
 * Holds one player's hand as a list of card strings kept in sorted order, plus the seat number
 * that the AI routines use to identify the player. Card choice is delegated to KI or
 * KIDifferenzler, chosen by the static type of the counter argument. getBestCard plays the chosen
 * card by removing it from both the Spiel weis list and the hand, while getHintCard only reports
 * it. Because every add re-sorts the list, a position read before an add may point at a different
 * card afterwards.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;
import java.util.Collections;

public class Player {
	private ArrayList<String> 		mCardStock	= new ArrayList<String>();
	private int 					mNumber;
	private int						mAnsagePoints;
	private int						mLastAction;

	Player(int number) {
		this.mNumber = number;
	}
	
	public int 						getNumber()			{return mNumber		;}
	public int        				getLastAction()		{return mLastAction	;}
	/**
	 * Returns the live list, so a caller that changes it changes the hand.
	 */
	public ArrayList<String> 		getCardStock()		{return mCardStock	;}
	public void						setNumber(int number)					{this.mNumber = number;}
	public void 					setCardStock(ArrayList<String> value)	{this.mCardStock = value;}
	
	public synchronized void giveCard(String value) {
		mCardStock.add(value);
		Collections.sort(mCardStock);
	}
	
	public void removeCard(int aPosInCardStock) {
		mCardStock.remove(aPosInCardStock);
	}

	public void removeCard(String aCard) {
		removeCard(getCardStockPos(aCard));
	}

	/**
	 * Returns where the card landed after sorting, found by the first case-insensitive match;
	 * adding a string that sorts before all others yields 0.
	 */
	public int addCard(String aCard) {
		mCardStock.add(aCard);
		Collections.sort(mCardStock);
		return getCardStockPos(aCard);
	}

	/**
	 * Wraps the stored string in a new Card and leaves the hand unchanged.
	 */
	public Card getCardByPos(int posInCardStock) {
		return new Card(mCardStock.get(posInCardStock));
	}
	
	public synchronized Card getBestCard(Partie pPartie, Spiel pSpiel, Stich pStich, CounterDifferenzler pCounter) {
		Card result = new Card("");
		int bestCard = getBestCardIndex(pStich, pSpiel, pPartie, pCounter);
		// The card string is read before the removal at bestCard, because removing first would
		// shift later cards down one place.
		result.setCard(mCardStock.get(bestCard));
		pSpiel.removeWeisCard(mCardStock.get(bestCard));
		mCardStock.remove(bestCard);
		return result;
	}

	public synchronized Card getBestCard(Partie pPartie, Spiel pSpiel, Stich pStich, Counter pCounter) {
		Card result = new Card("");
		int bestCard = getBestCardIndex(pStich, pSpiel, pPartie, pCounter);
		result.setCard(mCardStock.get(bestCard));
		pSpiel.removeWeisCard(mCardStock.get(bestCard));
		mCardStock.remove(bestCard);
		return result;
	}

	public Card getHintCard(Partie pPartie, Spiel pSpiel, Stich pStich, CounterDifferenzler pCounter) {
		int bestCard = getBestCardIndex(pStich, pSpiel, pPartie, pCounter);
		return new Card(mCardStock.get(bestCard));
	}

	public Card getHintCard(Partie pPartie, Spiel pSpiel, Stich pStich, Counter pCounter) {
		int bestCard = getBestCardIndex(pStich, pSpiel, pPartie, pCounter);
		return new Card(mCardStock.get(bestCard));
	}

	/**
	 * The Differenzler variant decides from seat, Partie and counter alone; pStich and pSpiel are
	 * not passed on.
	 */
	private int getBestCardIndex(Stich pStich, Spiel pSpiel, Partie pPartie, CounterDifferenzler pCounter) {
		return KIDifferenzler.getBestCardIndex(mNumber, pPartie, pCounter);
	}

	private int getBestCardIndex(Stich pStich, Spiel pSpiel, Partie pPartie, Counter pCounter) {
		return KI.getBestCardIndex(mNumber, pStich, pSpiel, pPartie, pCounter);
	}

	public String setTrumpfColor(Spiel pSpiel, int[] pColorFactors, String[] pCardColors) {
		return KI.setTrumpfColor(mCardStock, mNumber, pSpiel, pColorFactors, pCardColors);
	}

	public int getAnsagePoints(Spiel pSpiel) {
		// Recomputed from the current hand on every call and kept in mAnsagePoints.
		mAnsagePoints = KIDifferenzler.getAnsagePoints(mCardStock, mNumber, pSpiel, "-");
		return mAnsagePoints;
	}
	
	public void setLastAction(int lastAction) {
		mLastAction = lastAction;
	}

	/**
	 * Linear scan for the first case-insensitive match, counting positions in list order.
	 */
	private int getCardStockPos(String aCard) {
		int result = 0;
		int i = 0;
		for (String value : mCardStock) {
			if (value.equalsIgnoreCase(aCard)) {
				result = i;
				break;
			}
			i++;
		}
		return result;
	}
}
