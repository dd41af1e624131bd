/*
 * Chooses which card a computer player lays in a Differenzler game and returns that card's index
 * in the player's hand. getBestCardIndex copies the game state into static fields and sorts the
 * legal cards into lead-colour, trump and other cards. It then compares the points still needed to
 * reach the announced points with the points the hand is expected to make. From that it queues
 * either discarding or point-taking strategies and keeps the first card name one of them returns.
 * The private helpers read those static fields, so they give meaningful results only after
 * getBestCardIndex has filled them for the current move.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;

public class KIDifferenzler {

	private static Partie 	mPartie;
	private static int 		mCurrentPlayer;
	private static Spiel 	mCurrentSpiel;
	private static Stich 	mCurrentStich;
	private static ArrayList<String> mFullCardStock;
	private static int 		mPlayerPosition;
	/**
	 * Points of the Spiel not yet taken by anyone: 157 minus the points already scored.
	 */
	private static float 	mOpenSpielPoints;
	private static int 		mCurrentStichPoints;
	/**
	 * Announced points minus points already taken by the current player; it can be negative once
	 * the announcement is exceeded.
	 */
	private static float 	mDifferenzPoints;
	/**
	 * Same difference clamped at zero, used for every decision below.
	 */
	private static float 	mOffeneDifferenzPoints;
	/**
	 * Expected points of the current hand from getAnsagePoints; the Faktor is this divided by the
	 * open difference, e.g. 50 expected against 40 still needed gives 1.25.
	 */
	private static float 	mOffeneGeplantePunkte;
	private static float 	mOffeneGeplantePunkteFaktor;
	private static float 	mOffeneGeplantePunkteTotal;
	private static float 	mOffeneGeplantePunkteTotalFaktor;
	private static String 	mTrumpfColor;
	private static String 	mVorhandColor;
	
	private static ArrayList<String> mPossibleVorhandCards;
	private static ArrayList<String> mPossibleTrumpfCards;
	private static ArrayList<String> mPossibleVerwerfCards;
	private static ArrayList<String> mPossibleCardStock;

	private static final String TAG = "KI";
	private static final boolean D = false;

	private static final float MIN_FACTOR = 2.2F;
	private static final float GEPLANTE_PUNKTE_FACTOR = 1.0F;
	private static final float GEPLANTE_PUNKTE_TOTAL_FACTOR = 0.8F;
	
	/**
	 * Strategy codes queued by getBestCardIndex; each maps to one method that returns a card name,
	 * or an empty name when it does not apply.
	 */
	private static final int FUNCTION_VERWERFEN_VORHAND = 1;
	private static final int FUNCTION_VERWERFEN_FARBEN = 2;
	private static final int FUNCTION_VERWERFEN_UNTERTRUMPFEN = 3;
	private static final int FUNCTION_VERWERFEN_BESTE_KARTE = 4;
	private static final int FUNCTION_PUNKTEN_VORHAND = 5;
	private static final int FUNCTION_PUNKTEN_ABSTECHEN = 6;

	/**
	 * Gathers the current Spiel, Stich and hand into the static fields, picks a strategy list from
	 * the open difference and the player's seat, and maps the chosen card name back to its
	 * position in the full hand.
	 */
	public static int getBestCardIndex(int currentPlayer, Partie partie, CounterDifferenzler differenzler) {
		
		String bestCard = "";
		
		// Reset because the total below is summed with += across calls.
		mOffeneGeplantePunkteTotal = 0;
		
		mCurrentPlayer	= currentPlayer;
		mPartie			= partie;

		mCurrentSpiel 	= mPartie.getLastSpiel();
		mCurrentStich	= mPartie.getLastStich();
		mFullCardStock	= mPartie.getPlayer(mCurrentPlayer).getCardStock();
		mPossibleCardStock	= KI.getPossibleCards(mCurrentSpiel, mFullCardStock, mCurrentStich);
		
		// With only one legal card there is nothing to weigh, and the colour lists are not
		// rebuilt.
		if(mPossibleCardStock.size() == 1) {
			return getCardNumber(mPossibleCardStock.get(0), mFullCardStock);
		}
		
		mPossibleVorhandCards	= new ArrayList<String>();
		mPossibleTrumpfCards	= new ArrayList<String>();
		mPossibleVerwerfCards	= new ArrayList<String>();
		
		// Only the first letter is kept, because cards are compared by their first character.
		mTrumpfColor = mCurrentSpiel.getTrumpfColor().substring(0, 1);
		mVorhandColor = mCurrentStich.getVorhandColor();
		
		mDifferenzPoints = differenzler.getSpielAnsagePoints(mCurrentPlayer) - differenzler.getTotalSpielPoints(mCurrentPlayer);
		mOffeneDifferenzPoints = differenzler.getSpielAnsagePoints(mCurrentPlayer) - differenzler.getTotalSpielPoints(mCurrentPlayer);

		if(mOffeneDifferenzPoints < 0)
			mOffeneDifferenzPoints = 0;
			
		for(int i=0; i<mPossibleCardStock.size(); i++) {
			
			// When the lead colour is trump itself, lead-colour cards go to the trump list instead
			// of the Vorhand list.
			if(mPossibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(mVorhandColor) 
					&& !mVorhandColor.equalsIgnoreCase(mTrumpfColor)) 
				mPossibleVorhandCards.add(mPossibleCardStock.get(i));
			else if(mPossibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(mTrumpfColor))
				mPossibleTrumpfCards.add(mPossibleCardStock.get(i));
			else
				mPossibleVerwerfCards.add(mPossibleCardStock.get(i));
			
		}
		
		mCurrentStichPoints	= mCurrentStich.getPoints();
		// Seat in the Stich: 1 means this player leads, 4 means it plays last.
		mPlayerPosition		= mCurrentStich.getCardCount() + 1;
		mOpenSpielPoints	= 157 - mCurrentSpiel.getSpielPoints();
		
		mOffeneGeplantePunkte = getAnsagePoints(mFullCardStock, mCurrentPlayer, mCurrentSpiel, "-");

		// With nothing left to reach the factor is fixed at 2.0, which is above 1.4 and so leads
		// to discarding before the seventh Stich.
		if(mOffeneDifferenzPoints > 0)
			mOffeneGeplantePunkteFaktor = mOffeneGeplantePunkte / mOffeneDifferenzPoints;
		else
			mOffeneGeplantePunkteFaktor = 2.0F;
		
		// Sums the expected points of all four hands to compare with the points still open.
		for(int i=0; i<4; i++) {
			mOffeneGeplantePunkteTotal += getAnsagePoints(mPartie.getPlayer(i).getCardStock(), i, mCurrentSpiel, "-");
		}
		mOffeneGeplantePunkteTotalFaktor = mOffeneGeplantePunkteTotal / mOpenSpielPoints;
		
		if(mOpenSpielPoints > 0)
			mOffeneGeplantePunkteTotalFaktor = mOffeneGeplantePunkteTotal / mOpenSpielPoints;
		else
			mOffeneGeplantePunkteTotalFaktor = 1.0F;

		ArrayList<Integer> functionList = new ArrayList<Integer>();
		
		// Discard when fewer than 3 points are still needed, or when the hand expects over 1.4
		// times what is needed and fewer than seven Stiche have been played; e.g. 50 expected
		// against 40 needed gives 1.25, so the player scores instead.
		if(mOffeneDifferenzPoints < 3 || (mOffeneGeplantePunkteFaktor > 1.4F && mCurrentSpiel.getStichCount() < 7)) {
			// Option 1 : verwerfen (Spielansager)
			
			switch(mPlayerPosition) {
				case 1:
					functionList.add(FUNCTION_VERWERFEN_VORHAND);
					break;
					
				case 2:
				case 3:
				case 4:
					functionList.add(FUNCTION_VERWERFEN_FARBEN);
					functionList.add(FUNCTION_VERWERFEN_UNTERTRUMPFEN);
					functionList.add(FUNCTION_VERWERFEN_BESTE_KARTE);
			}
			
		} else {
			// Option 2 : punkten (Ansager)
			
			switch(mPlayerPosition) {
				case 1:
					functionList.add(FUNCTION_PUNKTEN_VORHAND);
					break;
					
				case 2:
				case 3:
				case 4:
					functionList.add(FUNCTION_PUNKTEN_ABSTECHEN);
			}
			
			
		}
		
		String bestCardName = "";
		String bestCardFound = "";
		
		// Strategies run in queue order and the first non-empty name wins, so the order of the
		// adds above sets their priority.
		for(Integer function : functionList) {
			
			switch(function) {
				case FUNCTION_VERWERFEN_VORHAND:
					bestCardName = verwerfenVorhand();
					break;
				case FUNCTION_VERWERFEN_FARBEN:
					bestCardName = verwerfenFarben();
					break;
				case FUNCTION_VERWERFEN_UNTERTRUMPFEN:
					bestCardName = verwerfenUntertrumpfen();
					break;
				case FUNCTION_VERWERFEN_BESTE_KARTE:
					bestCardName = verwerfenBesteKarte();
					break;
				case FUNCTION_PUNKTEN_VORHAND:
					bestCardName = punktenVorhand();
					break;
				case FUNCTION_PUNKTEN_ABSTECHEN:
					bestCardName = punktenAbstechen();
					break;
			}
			
			if(!bestCardName.equalsIgnoreCase("")) {
				bestCardFound = bestCardName;
				break;
			}
			
			
		}
		
		// If every strategy declined, the first legal card is played.
		if(bestCardFound.equalsIgnoreCase("")) {
			bestCard = mPossibleCardStock.get(0);
		} else {
			bestCard = bestCardFound;
		}
		
		return getCardNumber(bestCard, mFullCardStock);
		
	}
	
	/**
	 * Scores each legal card as 100 times getHigherCardCount plus its force and keeps the lowest,
	 * so a card that few opponents can beat counts as weaker than a card many opponents can beat;
	 * a score of 9999 or more is never chosen.
	 */
	private static String verwerfenVorhand() {
		
		int lowestForce = 9999;
		String bestCard = "";
		
		for(String card : mPossibleCardStock) {
			int higherCardCount = getHigherCardCount(card);
			int cardForce = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
			
			if(higherCardCount*100 + cardForce < lowestForce) {
				bestCard 	= card;
				lowestForce	= higherCardCount * 100 + cardForce;
			}
			
		}
		
		return bestCard;
		
	}
		
	/**
	 * Follows the lead colour with the last such card, in list order, that is weaker than the
	 * current winner; if none is weaker it plays the first lead-colour card. Returns an empty name
	 * when the player cannot follow.
	 */
	private static String verwerfenFarben() {
		
		int winnerCardIndex	= mCurrentStich.getWinnerCardIndex();
		String winnerCard	= mCurrentStich.getCards().get(winnerCardIndex).getCard();
		int winnerCardForce	= KI.getCardForce(mCurrentSpiel, winnerCard, mTrumpfColor, false);
		String bestCard = "";
		
		if(mPossibleVorhandCards.size() > 0) {
			
			for(String card : mPossibleVorhandCards) {
				if(KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false) < winnerCardForce) 
					bestCard = card;
			}
			
			if(bestCard.equalsIgnoreCase(""))
				bestCard = mPossibleVorhandCards.get(0);
			
		}
		
		return bestCard;
		
	}
	
	/*
	 * Verwerfe keine Vorhandkarte, z.B. wenn Vorhandfarbe Trumpf ist
	 * Untertrumpfe wenn vorher ein Trumpf ausgespielt wurde (nicht der erste)
	 */
	private static String verwerfenUntertrumpfen() {
		
		int winnerCardIndex	= mCurrentStich.getWinnerCardIndex();
		String winnerCard	= mCurrentStich.getCards().get(winnerCardIndex).getCard();
		int winnerForce		= KI.getCardForce(mCurrentSpiel, winnerCard, mTrumpfColor, false);
		String bestCard = "";
			
		if(mPossibleVorhandCards.size() == 0) {			
			
			boolean trumpffarbePlayed = false;
			
			// Starting at index 1 skips the lead card, so only a trump played after the lead
			// triggers undertrumping.
			for(int i=1; i<mCurrentStich.getCards().size(); i++) {
				if(mCurrentStich.getCards().get(i).getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor)) {
					trumpffarbePlayed = true;
				}
			}

			if(!trumpffarbePlayed) 
				return bestCard;
			
			if(mPossibleTrumpfCards.size() > 0) {
				
				// Keeps the last trump in list order that is weaker than the winning card; stays
				// empty if every trump would win.
				for(String card : mPossibleTrumpfCards) {
					if(KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false) < winnerForce) 
						bestCard = card;
				}
				
			}
			
		}
		
		return bestCard;
		
	}
	
	private static String verwerfenBesteKarte() {

		// With both flags false, getHighestCard skips lead-colour and trump cards, so this throws
		// away the strongest card of another colour.
		if(mPossibleVorhandCards.size() == 0)
			return getHighestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
		else
			return "";
		
	}
	
	// TESTEN!
	private static String punktenVorhand() {
		
		String highestBockCard = "";
		
		// Den Trumpf-Buur nicht als Bockkarte ausspielen
		if(mCurrentSpiel.getStichCount() != 1 && mOffeneGeplantePunkteFaktor < 0.9F && mOffeneDifferenzPoints > 9) {
			highestBockCard = getNextBockCard(mPossibleCardStock, mCurrentSpiel, mCurrentPlayer);
			if(highestBockCard.equalsIgnoreCase(mTrumpfColor + "20"))
				highestBockCard = "";
		}
		
		if(highestBockCard.equalsIgnoreCase("")
				&& mOffeneGeplantePunkteFaktor < 0.9F  
				&& mOffeneDifferenzPoints > 9) {
			highestBockCard = getHighestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
		}
		
		// Fallbacks: lowest card outside lead colour and trump, then lowest card including trump.
		if(highestBockCard.equalsIgnoreCase(""))
			highestBockCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
		
		if(highestBockCard.equalsIgnoreCase(""))
			highestBockCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, true);
		
		return highestBockCard;
		
		
	}
	
	/*
	 * Stechen je nach Verhaeltnis der offenen geplanten Punkte zu den offenen Differenzpunkten
	 */
	private static String punktenAbstechen() {
		
		String bestCard = "";
		
		int winnerCardIndex	= mCurrentStich.getWinnerCardIndex();
		String winnerCard	= mCurrentStich.getCards().get(winnerCardIndex).getCard();
		int winnerForce		= KI.getCardForce(mCurrentSpiel, winnerCard, mTrumpfColor, false);
		
		int highestNonPointForce		= 0;
		int cardForce, cardPoints, geplantePunkte;
		
		if(mOffeneGeplantePunkteFaktor >= 0.9F && mOffeneGeplantePunkteFaktor <= 1.1F) {
			// Noch einigermassen im Plan
			
			for(int i=0; i<mPossibleCardStock.size(); i++) {
				
				String card = mPossibleCardStock.get(i);
				cardForce		= KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
				geplantePunkte	= geplantePunkte(card, mCurrentSpiel);
				cardPoints		= mCurrentSpiel.getCardPoint(card);
				// Estimated Stich value: card points plus points already in the Stich plus 4.5 for
				// each player still to play; e.g. seat 4, 8 points in the Stich, an 11-point card
				// gives 19.
				float aktuellePunkte= cardPoints + mCurrentStichPoints + (4 - mPlayerPosition) * 4.5F;
				// Distance from the target if this card takes the Stich: e.g. 25 open, 25
				// expected, 22 expected from this card and 19 current gives 25 - 3 - 19 = 0, so
				// the card is accepted.
				float forcePunkte	= (mOffeneDifferenzPoints - (mOffeneGeplantePunkte - geplantePunkte)) - aktuellePunkte;
				
				if(forcePunkte < 0)
					forcePunkte *= -1;
				
				// Takes the first card that beats the winner, carries expected points and lands
				// within 4 of the target. From seat 1 or 2 the card must also be Bock. Trump 20 is
				// held back in the first Stich, or when more than 4 points would still be missing
				// after this Stich.
				if(cardForce > winnerForce 
						&& geplantePunkte > 0 
						&& forcePunkte <= 4
						&& (mPlayerPosition >= 3 || isBock(mCurrentSpiel, card, mCurrentPlayer))
						&& !(card.equalsIgnoreCase(mTrumpfColor+"20") && mOffeneDifferenzPoints - aktuellePunkte > 4)
						&& !(card.equalsIgnoreCase(mTrumpfColor+"20") && mCurrentSpiel.getStichCount() == 1))
				{
					bestCard = card;
					break;
				}
				
			}			

		} else if(mOffeneGeplantePunkteFaktor > 1.1F) {
			// Maximiere aktuelle Punkte
			
			for(int i=0; i<mPossibleCardStock.size(); i++) {
				
				String card = mPossibleCardStock.get(i);
				cardForce		= KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
				geplantePunkte	= geplantePunkte(card, mCurrentSpiel);
				cardPoints		= mCurrentSpiel.getCardPoint(card);
				float aktuellePunkte= cardPoints + mCurrentStichPoints + (4 - mPlayerPosition) * 4.5F;										
				// No absolute value here, so any overshoot counts as within range; only cards
				// leaving more than 1 point missing are rejected.
				float forcePunkte	= (mOffeneDifferenzPoints - (mOffeneGeplantePunkte - geplantePunkte)) - aktuellePunkte;
				
				if(cardForce > winnerForce 
						&& geplantePunkte > 0
						&& forcePunkte <= 1
						&& (mPlayerPosition == 4 || isBock(mCurrentSpiel, card, mCurrentPlayer))
						&& !(card.equalsIgnoreCase(mTrumpfColor+"20") && mOffeneDifferenzPoints - aktuellePunkte > 4))
				{
					bestCard = card;
					break;
				}
				
			}		
			
		} else if(mOffeneGeplantePunkteFaktor < 0.9F) {
			// Minimiere Verlust
			
			for(int i=0; i<mPossibleCardStock.size(); i++) {
				
				String card = mPossibleCardStock.get(i);
				cardForce		= KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
				geplantePunkte	= geplantePunkte(card, mCurrentSpiel);
				cardPoints		= mCurrentSpiel.getCardPoint(card);
				float aktuellePunkte= cardPoints + mCurrentStichPoints + (4 - mPlayerPosition) * 4.5F;										
				float forcePunkte	= (mOffeneDifferenzPoints - (mOffeneGeplantePunkte - geplantePunkte)) - aktuellePunkte;
				
				if(forcePunkte < 0)
					forcePunkte *= -1;
				
				// When behind plan, a card without expected points may also take the Stich if it
				// is worth more than 1 point.
				if(cardForce > winnerForce 
						&& ((geplantePunkte > 0 && forcePunkte <= 4)
						|| (geplantePunkte == 0 && aktuellePunkte > 1)))
				{
					bestCard = card;
					break;
				}
				
			}		
		}
		

		if(bestCard.equalsIgnoreCase(""))		{

			// From a factor of 1.0 upward, lays the strongest card that adds no expected points,
			// and avoids trump unless trump was led.
			if(mOffeneGeplantePunkteFaktor >= 1.0F) {
				// Staerkste Karte ohne geplante Punkte
				for(String card : mPossibleCardStock) {
					if(geplantePunkte(card, mCurrentSpiel) == 0
							&& (!card.substring(0, 1).equalsIgnoreCase(mTrumpfColor) || mVorhandColor.equalsIgnoreCase(mTrumpfColor))) {
						cardForce = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
						if(cardForce > highestNonPointForce) {
							bestCard = card;
							highestNonPointForce = cardForce;
						}
					}
				}
			} else {
				bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
			}
			
		}
			
		// Fallbacks widen step by step: lead-colour cards allowed, then neither lead colour nor
		// trump, then trump allowed.
		if(bestCard.equalsIgnoreCase(""))	{
			bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, true, false);
		}
		
		if(bestCard.equalsIgnoreCase("")) {
			bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
		}
	
		if(bestCard.equalsIgnoreCase("")) {
			bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, true);
		}
			
		return bestCard;	
		
	}

	/**
	 * Returns the first card in list order that isBock accepts, or an empty name.
	 */
	private static String getNextBockCard(ArrayList<String> possibleCardStock, Spiel spiel, int currentPlayer) {
		
		String bestCard = "";
		
		for(String card : possibleCardStock) {
			if(isBock(spiel, card, currentPlayer)) {
				bestCard = card;
				break;
			}
		}
		
		return bestCard;
		
	}
	
	/**
	 * Counts stronger cards in opponents' hands and subtracts stronger cards in the player's own
	 * hand, so the result can be negative.
	 */
	private static int getHigherCardCount(String card) {
		
		ArrayList<Player> players = mPartie.getPlayers();
		int cardForce = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
		int higherCardCount = 0;
		
		for(Player player : players) {
			
			for(String playerCard : player.getCardStock()) {
				if(KI.getCardForce(mCurrentSpiel, playerCard, mTrumpfColor, false) > cardForce) {
					
					if(player.getNumber() == mCurrentPlayer) 
						higherCardCount--;
					else
						higherCardCount++;
										
				}  
			}
			
		} 
		
		return higherCardCount;
		
	}
	
	/**
	 * A false flag skips cards of that colour and true lets them through. Because the search
	 * starts at force 0, a card with force 0 or below is never returned, and the result is an
	 * empty name if nothing qualifies.
	 */
	private static String getHighestCard(String vorhandColor, String trumpfColor, ArrayList<String> fullCardStock, 
			boolean ignoreVorhand, boolean ignoreTrumpf) {
		
		int highestCardForce = 0;
		String highestCard = "";

		for(String card : fullCardStock) {
			
			if( (card.substring(0, 1).equalsIgnoreCase(vorhandColor) && !ignoreVorhand) 
					|| (card.substring(0, 1).equalsIgnoreCase(trumpfColor) && !ignoreTrumpf) ) 
				continue;
			
			int cardForce = KI.getCardForce(mCurrentSpiel, card, trumpfColor, false);
			
			if(cardForce > highestCardForce) {
				highestCard = card;
				highestCardForce = cardForce;
			}
			
		}
			

		return highestCard;
		
		
	}
	
	/**
	 * Mirror of getHighestCard with a starting bound of 1000, so only cards weaker than 1000 can
	 * be returned.
	 */
	private static String getLowestCard(String vorhandColor, String trumpfColor, ArrayList<String> fullCardStock, 
			boolean ignoreVorhand, boolean ignoreTrumpf) {
		
		int lowestCardForce = 1000;
		String lowestCard = "";

		for(String card : fullCardStock) {
			
			if( (card.substring(0, 1).equalsIgnoreCase(vorhandColor) && !ignoreVorhand) 
					|| (card.substring(0, 1).equalsIgnoreCase(trumpfColor) && !ignoreTrumpf) ) 
				continue;
			
			int cardForce = KI.getCardForce(mCurrentSpiel, card, trumpfColor, false);
			
			if(cardForce < lowestCardForce) {
				lowestCard = card;
				lowestCardForce = cardForce;
			}
			
		}
			

		return lowestCard;
		
	}
	
	private static int getTrumpfCards(ArrayList<String> cardStock, String trumpf) {
		
		int trumpfCount = 0;
		
		for(int i=0; i<cardStock.size(); i++)
			if(cardStock.get(i).substring(0, 1).equalsIgnoreCase(trumpf))
				trumpfCount++;
		
		return trumpfCount;
		
	}
	
	private static int getTrumpfCardsPoints(ArrayList<String> cardStock, Spiel spiel) {
		
		int trumpfCardsPoints = 0;
		String trumpf = spiel.getTrumpfColor();
		
		for(int i=0; i<cardStock.size(); i++) {
			String card = cardStock.get(i);
			if(card.substring(0, 1).equalsIgnoreCase(trumpf))
				trumpfCardsPoints += spiel.getCardPoint(card);
		}
			
		return trumpfCardsPoints;
		
	}
	
	private static int countCardsByValue(ArrayList<String> cardStock, String value) {
		
		int cardValueCount = 0;
		
		for(int i=0; i<cardStock.size(); i++) {
			// Compares the two characters after the colour letter.
			if(cardStock.get(i).substring(1, 3).equalsIgnoreCase(value))
				cardValueCount++;
		}
		
		return cardValueCount;
		
	}
	
	/**
	 * Case-insensitive search; a card not in the hand yields index 0.
	 */
	public static int getCardNumber(String card, ArrayList<String> cardStock) {
		
		int i = 0;
		
		for(String loop_card : cardStock) {
			if(loop_card.equalsIgnoreCase(card))
				return i;
			i++;
		}

		return 0;
		
	}
	
	private static boolean haveCard(ArrayList<String> cardStock, String card) {
		
		for(int i=0; i<cardStock.size(); i++) {
			// Only the first three characters are compared, so anything after them is ignored.
			if(cardStock.get(i).substring(0, 3).equalsIgnoreCase(card))
				return true;
		}
		
		return false;
		
	}
	
	/**
	 * Expected points of a hand: trump card points doubled, plus 11 for each card of value 50,
	 * minus 11 when trump 50 is held, so it counts only through the doubled trump points. If
	 * currentCard is trump, its doubled points are removed. This reads mTrumpfColor, so
	 * getBestCardIndex must have set it first.
	 */
	public static int getAnsagePoints(ArrayList<String> cardStock, int player, Spiel spiel, String currentCard) {
		
		int ansagePoints = 0;
		
		int trumpfCards = getTrumpfCards(cardStock, spiel.getTrumpfColor());
		int trumpfCardsPoints = getTrumpfCardsPoints(cardStock, spiel) * 2;
		
		if(currentCard.substring(0, 1).equalsIgnoreCase(mTrumpfColor)) {
			trumpfCardsPoints -= spiel.getCardPoint(currentCard) * 2;
		}
		
		if(trumpfCards == 1) {
			
			if(haveCard(cardStock, spiel.getTrumpfColor()+"20")
					&& (currentCard.equalsIgnoreCase(spiel.getTrumpfColor()+"20"))) {
				
			}
				
			
			if(haveCard(cardStock, spiel.getTrumpfColor()+"09")
					&& (currentCard.equalsIgnoreCase(spiel.getTrumpfColor()+"09"))) {
				
			}
				
			
		}
		
		int cardValueCount = countCardsByValue(cardStock, "50") * 11;

		ansagePoints = trumpfCardsPoints + cardValueCount;
		
		if(haveCard(cardStock, spiel.getTrumpfColor()+"50") && !currentCard.equalsIgnoreCase(spiel.getTrumpfColor()+"50"))
			ansagePoints -= 11;
		
		return ansagePoints;
		
	}
	
	/**
	 * Expected points of a single card, using the same rule as getAnsagePoints: doubled card
	 * points for trump, 11 for a non-trump 50, otherwise 0.
	 */
	private static int geplantePunkte(String card, Spiel spiel) {
		
		int geplantePunkte = 0;
				
		if(card.substring(0, 1).equalsIgnoreCase(spiel.getTrumpfColor()))
			geplantePunkte = spiel.getCardPoint(card) * 2;
		else if(card.substring(1, 3).equalsIgnoreCase("50"))
			geplantePunkte = 11;
		
		return geplantePunkte;
		
	}
	
	/**
	 * A card is Bock when no other player holds a card of its colour with greater force.
	 */
	public static boolean isBock(Spiel spiel, String card, int player) {
		
		boolean isBock = true;
		int cardForce = KI.getCardForce(spiel, card, spiel.getTrumpfColor(), true);
		String cardColor = card.substring(0, 1);
		
		for(Player loop_player : spiel.getPlayers()) {
			
			if(player == loop_player.getNumber())
				continue;
			
			
			for(String loop_card : loop_player.getCardStock()) {

				if( ( loop_card.substring(0, 1).equalsIgnoreCase(spiel.getTrumpfColor()) && !card.substring(0, 1).equalsIgnoreCase(spiel.getTrumpfColor()) ) 
						|| KI.getCardForce(spiel, loop_card, spiel.getTrumpfColor(), false) <= cardForce
						|| !loop_card.substring(0, 1).equalsIgnoreCase(cardColor) ) {
					// Nur staerkere Karten der gleichen Farbe zaehlen
				} else {
					isBock = false;
				}
				
			}
			
		}
		
		return isBock;
		
	}

}
