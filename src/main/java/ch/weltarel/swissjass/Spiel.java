/*
 * Holds the state of one deal for a Partie: it deals nine cards to each player from a fresh
 * Carddesk, records the trumpf, works out the Weis declarations and keeps the list of Stich
 * objects. Each time a new Stich is opened, the previous one is fed into bookkeeping that the KI
 * code reads. That bookkeeping covers which players can no longer hold trumpf, which led colors
 * each did not follow or discarded, which colors they led and lost, the played and unplayed card
 * lists and a running point sum. removeCurrentStich rebuilds all of this by replaying the stored
 * Stiche. Cards are three-character strings: a color letter followed by a two-digit rank.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Players are indexed 0 to 3 throughout, and several loops assume exactly four.
 */
public class Spiel {
	private Partie mPartie;
	private Carddesk mCarddesk;
	private int mGameTyp;
	/**
	 * A value of 0 makes setTrumpf compute the Weise automatically before the first Stich.
	 */
	private int mWeisSetting;
	private ArrayList<Stich> mStiche = new ArrayList<Stich>();


	private ArrayList<Player> mPlayers;
	private ArrayList<Weis> mWeise;


	/**
	 * Indexed by player; each flag starts true and is cleared once that player's plays show they
	 * hold no trumpf.
	 */
	private ArrayList<Boolean> mPlayerHasTrumpf = new ArrayList<Boolean>();
	/**
	 * Colors a player threw away while not following the led color; one entry per such card, so a
	 * color may repeat.
	 */
	private ArrayList<ArrayList<String>>mPlayerHasVerworfen = new ArrayList<ArrayList<String>>();
	/**
	 * Led colors a player answered with neither that color nor trumpf; entries may repeat.
	 */
	private ArrayList<ArrayList<String>>mPlayerHasNichtAngegeben = new ArrayList<ArrayList<String>>();
	/**
	 * Non-trumpf colors a player led and lost with; a color is recorded at most once per team.
	 */
	private ArrayList<ArrayList<String>>mPlayerHasAngezogen = new ArrayList<ArrayList<String>>();
	private boolean[] mCoiffeurHasGeschoben = {false,false,false,false};

	/**
	 * mPlayedCards is filled only from processed Stiche, while mNotPlayedCards starts with all 36
	 * codes (four colors times nine ranks) and loses each card as it is processed.
	 */
	private ArrayList<String> mPlayedCards = new ArrayList<String>();
	private ArrayList<String> mNotPlayedCards = new ArrayList<String>(Arrays.asList("a06","a07","a08","a09","a10",
			"a20","a30","a40","a50","b06","b07","b08","b09","b10","b20","b30","b40","b50","c06","c07","c08",
			"c09","c10","c20","c30","c40","c50","d06","d07","d08","d09","d10","d20","d30","d40","d50"));

	/**
	 * Either one color letter or the two-letter "os"/"us", which initNewStich swaps at every new
	 * Stich; mOriginalTrumpfColor keeps the value set by setTrumpf.
	 */
	private String mTrumpfColor = "";
	private String mCoiffeurTrumpfColor = "";
	private String mOriginalTrumpfColor = "";
	/**
	 * Stays -1 until setTrumpf runs; mSchiebePlayer at -1 means nobody has pushed.
	 */
	private int mTrumpfPlayer = -1;
	private int mNextPlayer;
	private int mSchiebePlayer=-1;
	/**
	 * Number of trumpf-colored cards lying in all Stiche, recomputed by countTrumpf before it is
	 * read.
	 */
	private int mTrumpfCount;
	/**
	 * Starts true and turns false once a processed Stich was led with a non-trumpf card.
	 */
	private boolean mWeiterZiehen=true;
	private int mStoeckeCount;
	/**
	 * Set by setWeis when one hand holds both the trumpf 30 and 40.
	 */
	private int mStoeckePlayer=-1;
	private int mWeisCounter =0;
	private int mSpielPoints;

	/**
	 * Copies the Partie's deck into a new Carddesk, takes its players and settings, builds the
	 * per-player lists and deals; initArrays needs mPlayers, so it must follow that assignment.
	 */
	Spiel(Partie partie){
		mPartie = partie;


		mCarddesk = new Carddesk(partie.getContext(), partie.mCarddesk);


		mPlayers = mPartie.getPlayers();
		mGameTyp = mPartie.mGameTyp;
		mWeisSetting = mPartie.mWeisSetting;
		initArrays();
		// Created here so getWeise never returns null even when setTrumpf does not trigger
		// setWeis.
		mWeise = new ArrayList<Weis>();
		giveCards();

		// In this game type the trumpf is the color letter of deck entry 35, the last of 36 cards,
		// with player 0 as trumpf player; since no Stich exists yet, setTrumpf may also compute
		// the Weise.
		if (mGameTyp == Partie.GAME_TYP_DIFFERENZLER_VERDECKT){
			setTrumpf(mCarddesk.getCardDesk()[35].substring(0,1),0);
		}
	}
	/**
	 * Appends one entry per player, so the lists must be empty first or player indices would
	 * shift; removeCurrentStich replaces them with fresh lists before calling this.
	 */
	public void initArrays(){
		for (int i=0;i<mPlayers.size();i++){
			mPlayerHasTrumpf.add(true);
			mPlayerHasVerworfen.add(new ArrayList<String>());
			mPlayerHasNichtAngegeben.add(new ArrayList<String>());
			mPlayerHasAngezogen.add(new ArrayList<String>());
		}
	}
	public Partie getPartie(){
		return mPartie;
	}
	public ArrayList<Stich> getStiche() {
		return mStiche;
	}
	public String getOriginalTrumpfColor() {
		return mOriginalTrumpfColor;
	}
	public int getWeisCount(){
		return mWeisCounter;
	}
	public int getStichCount(){
		return mStiche.size();
	}
	public String getCoiffeurTrumpfColor() {
		return mCoiffeurTrumpfColor;
	}

	public void setStiche(ArrayList<Stich> input) {
		mStiche = input;
	}
	public void setTrumpfCount(int i) {
		mTrumpfCount = i;
	}

	/**
	 * The previous Stich is processed before the swap so it is judged under its own trumpf; for
	 * example, a first Stich under "os" is evaluated as "os" and the next one starts as "us".
	 */
	public Stich initNewStich(){
		if (mStiche.size()>0) {
			setKIData(mStiche.get(mStiche.size()-1));
			if (mTrumpfColor.equalsIgnoreCase("os")){
				mTrumpfColor = "us";
			}else if (mTrumpfColor.equalsIgnoreCase("us")){
				mTrumpfColor = "os";
			}
		}
		Stich stich = addStich();
		return stich;
	}
	public Stich addStich(){
		Stich stich = new Stich(this);
		mStiche.add(stich);
		return stich;
	}
	/**
	 * countTrumpf runs first because setPlayerHasTrumpf reads mTrumpfCount for its "more than 6"
	 * rule.
	 */
	private void setKIData(Stich stich){
		countTrumpf();
		setZiehen(stich);
		setPlayerHasTrumpf(stich);
		setPlayerHasNichtAngegeben(stich);
		setPlayerHasAngezogen(stich);
		setPlayedCards(stich);

		// Once all nine trumpf cards lie in Stiche, nobody can hold trumpf.
		if (mTrumpfCount == 9){
			for (int j=0;j<4;j++){
				mPlayerHasTrumpf.set(j,false);
			}
		}
		// Adds unplayed trumpf that KI-visible Weise still show; example: 7 trumpf played and
		// player 1 showing 2 more gives 9, so every player without Weis trumpf is marked as having
		// none.
		int weisTrumpfCount=0;
		for (int k=0;k<4;k++){
			weisTrumpfCount += getWeisTrumpfCount(mPlayers.get(k).getNumber(),true);
		}
		if (mTrumpfCount + weisTrumpfCount == 9){
			for (int l=0;l<4;l++){
				if (getWeisTrumpfCount(mPlayers.get(l).getNumber(),true) == 0) {
					mPlayerHasTrumpf.set(l, false);
				}
			}
		}
	}
	/**
	 * After dropping the last Stich, all KI data is reset and rebuilt from every Stich except the
	 * new last one, which is the open Stich that initNewStich only processes when the following
	 * one opens.
	 */
	public void removeCurrentStich() {
		if (mStiche.size()>0){
			mStiche.remove(mStiche.size()-1);
		}

		mWeiterZiehen=true;
		mPlayerHasTrumpf = new ArrayList<Boolean>();
		mPlayerHasVerworfen = new ArrayList<ArrayList<String>>();
		mPlayerHasNichtAngegeben = new ArrayList<ArrayList<String>>();
		mPlayerHasAngezogen = new ArrayList<ArrayList<String>>();
		mPlayedCards = new ArrayList<String>();
		mSpielPoints = 0;

		initArrays();
		for (int i=0;i<mStiche.size()-1;i++){
			setKIData(mStiche.get(i));
		}

	}
	public void decreaseWeisCounter(){
		mWeisCounter--;
	}
	/**
	 * Opens i Stiche in a row; each call processes the Stich before it.
	 */
	public void setStichCount(int i){
		for (int j=0;j<i;j++){
			initNewStich();
		}
	}
	/**
	 * Clears every hand, then deals three rounds of three cards per player, giving nine cards each
	 * and 36 in total for four players.
	 */
	private void giveCards(){

		for (Player p:mPlayers){
			p.setCardStock(new ArrayList<String>());
		}
		for (int run=1;run<=3;run++){
			for (Player p: mPlayers){
				p.giveCard(mCarddesk.getCard());
				p.giveCard(mCarddesk.getCard());
				p.giveCard(mCarddesk.getCard());
			}
		}
	}
	
	/**
	 * Counts across every Stich, including the open one; a two-letter trumpf such as "os" matches
	 * no one-letter color, so the count stays 0.
	 */
	private void countTrumpf(){
		mTrumpfCount=0;

		for (int i=0;i<mStiche.size();i++){
			for (Card c:mStiche.get(i).getCards()){
				if (c.getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor)){
					mTrumpfCount++;
				}
			}
		}
	}
	/**
	 * Only applies to Stiche led in trumpf; each card's player is the leader's seat plus its
	 * position, wrapped past 3 (leader 3, position 2 gives player 1). Any non-trumpf card marks
	 * that player as out of trumpf; the rank rules apply only to non-leaders (i > 0) outside the
	 * trumpf team.
	 */
	private void setPlayerHasTrumpf(Stich stich){
		if (stich.getTrumpfColor().equalsIgnoreCase(stich.getVorhandColor())){
			int i=0;
			for (Card c:stich.getCards()){
				int player = stich.getVorhandPlayer() + i;
				if (player > 3){
					player = player - 4;
				}

				if (c.getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor)){
					if (c.getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor) && c.getCard().substring(1,3).equalsIgnoreCase("09")){
						if ((player != mTrumpfPlayer) && (player != KI.getPartnerPlayer(mTrumpfPlayer))&& (player != stich.getWinner())  && i > 0){
							mPlayerHasTrumpf.set(player, false);
						}
					}
					if (c.getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor) && c.getCard().substring(1,3).equalsIgnoreCase("09")){
						if ((player != mTrumpfPlayer) && (player != KI.getPartnerPlayer(mTrumpfPlayer)) && (stich.getVorhandPlayer() == mTrumpfPlayer) && mTrumpfCount > 6  && i > 0){
							mPlayerHasTrumpf.set(player, false);
						}
					}
					// For rank 50 the rule needs the trumpf 09 to be out of all hands or shown in
					// a visible Weis; rank 10 needs the same for both 09 and 50.
					if (c.getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor) && c.getCard().substring(1,3).equalsIgnoreCase("50")){
						if ((isCardGone(mTrumpfColor + "09")) || (isWeisCard(mTrumpfColor + "09"))){
							if ((player!=mTrumpfPlayer) && (player!=KI.getPartnerPlayer(mTrumpfPlayer))&& i > 0){
								mPlayerHasTrumpf.set(player,false);
							}
						}
					}
					if (c.getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor) && c.getCard().substring(1,3).equalsIgnoreCase("10")){
						if ((isCardGone(mTrumpfColor + "09") || isWeisCard(mTrumpfColor + "09")) && (isCardGone(mTrumpfColor + "50") || isWeisCard(mTrumpfColor + "50"))){
							if ((player!=mTrumpfPlayer) && (player!=KI.getPartnerPlayer(mTrumpfPlayer))&& i > 0){
								mPlayerHasTrumpf.set(player,false);
							}
						}
					}
				}else{
					mPlayerHasTrumpf.set(player, false);
				}

				i++;
			}
		}

	}
	/**
	 * Example: led "a", trumpf "b", a player plays c07: "a" goes to the not-followed list and "c"
	 * to the discarded list; with c10 only "a" is recorded.
	 */
	private void setPlayerHasNichtAngegeben(Stich stich){
		ArrayList<Card> cards = stich.getCards();

		String vorhand = stich.getVorhandColor();
		int i=0;

		for (Card c:cards){
			String kartenFtb = c.getCard().substring(0,1);
			if (!kartenFtb.equalsIgnoreCase(mTrumpfColor) && !kartenFtb.equalsIgnoreCase(vorhand)){
				int player = stich.getVorhandPlayer() + i;
				if (player > 3){
					player = player - 4;
				}
				mPlayerHasNichtAngegeben.get(player).add(vorhand);

				int kartenWert = Integer.valueOf(c.getCard().substring(1,3));
				// Rank 10 is never counted as discarded, nor is rank 08 when the trumpf starts
				// with "u" or "o"; mTrumpfColor must not be empty here.
				if (!((kartenWert == 10) || (kartenWert == 8 && (mTrumpfColor.substring(0,1).equalsIgnoreCase("u")||mTrumpfColor.substring(0,1).equalsIgnoreCase("o"))))) {
					mPlayerHasVerworfen.get(player).add(kartenFtb);
				}
			}
			i++;
		}
	}


	/**
	 * Needs at least one card in the Stich, since the first card is read as the led card.
	 */
	private void setPlayerHasAngezogen(Stich stich){
		Card vorhandCard = stich.getCards().get(0);
		String trumpfColor = stich.getTrumpfColor();
		String vorhandFtb = vorhandCard.getCard().substring(0,1);
		int vorhandPlayer = stich.getVorhandPlayer();
		int partnerPlayer = KI.getPartnerPlayer(vorhandPlayer);
		if (!vorhandFtb.equalsIgnoreCase(trumpfColor) && !vorhandCard.isBock() &&  stich.getWinner() != vorhandPlayer){
			if (!mPlayerHasAngezogen.get(partnerPlayer).contains(vorhandFtb) && !mPlayerHasAngezogen.get(vorhandPlayer).contains(vorhandFtb)) {
				mPlayerHasAngezogen.get(vorhandPlayer).add(vorhandFtb);
			}
		}
	}
	/**
	 * Replaces the whole list for one player position.
	 */
	public void setPlayerHasNichtAngegeben(ArrayList<String> hasNotList, int pos){
		mPlayerHasNichtAngegeben.set(pos,hasNotList);
	}

	public int getTrumpfCounter(){
		countTrumpf();
		return mTrumpfCount;
	}
	/**
	 * Counts only cards from processed Stiche, not the open one.
	 */
	public int getColorCounter(String colorInput){
		int counter = 0;
		for (String cb:mPlayedCards){
			if (cb.substring(0,1).equalsIgnoreCase(colorInput)){
				counter ++;
			}
		}
		return counter;
	}
	/**
	 * Counts cards of that color still in the given player's hand.
	 */
	public int getColorCounter(String colorInput, int playerNo){
		ArrayList<String> cb = mPlayers.get(playerNo).getCardStock();
		int counter = 0;
		for (int i=0;i<cb.size();i++){
			if (cb.get(i).substring(0,1).equalsIgnoreCase(colorInput)){
				counter ++;
			}
		}
		return counter;
	}

	/**
	 * Example: coiffeur prefix "8" with trumpf "a" gives "8a", the same form setTrumpf accepts.
	 */
	public String getTrumpfColor() {
		return mCoiffeurTrumpfColor + mTrumpfColor;
	}
	/**
	 * Finds mTrumpfColor in CARD_COLORS and returns the display entry at the same index; returns
	 * "" when nothing matches.
	 */
	public String getTrumpfText(){
		String trumpf="";
		for (int i=0;i<Carddesk.CARD_COLORS.length;i++){
			if (Carddesk.CARD_COLORS[i].equalsIgnoreCase(mTrumpfColor)){
				trumpf = mCarddesk.getCardDeskColors()[i];
			}
		}
		return trumpf;
	}
	/**
	 * Input must not be empty because its first character is read.
	 */
	public void setTrumpf(String input, int trPlayer) {

		// When someone has pushed and "os"/"us" is chosen, the next player moves two seats: next
		// player 3 becomes 5, wrapped to 1.
		if  ((input.equalsIgnoreCase("os") || input.equalsIgnoreCase("us")) && getSchiebePlayer() != -1 ){
			int s = getNextPlayer() + 2;
			if (s > 3) {
				s-=4;
			}
			setNextPlayer(s);
		}

		// A leading "8" or "7" is split off as the coiffeur part, so "8c" stores coiffeur "8" and
		// trumpf "c".
		if(input.substring(0,1).equalsIgnoreCase("8") || input.substring(0,1).equalsIgnoreCase("7")){
			mTrumpfColor = input.substring(1, 2);
			mCoiffeurTrumpfColor = input.substring(0, 1);
		}else {
			mTrumpfColor = input;
		}
		mOriginalTrumpfColor = mTrumpfColor;
		mTrumpfPlayer = trPlayer;
		if (mStiche.size()==0){
			if (mWeisSetting==0){
				setWeis();
			}
		}

	}
	public int getNextPlayer(){
		return mNextPlayer;
	}
	/**
	 * Any value above 3 becomes 0, so a caller can pass the current player plus one after player
	 * 3.
	 */
	public void setNextPlayer(int i) {
		if (i>3){
			i=0;
		}
		mNextPlayer = i;
	}
	public ArrayList<Player> getPlayers(){
		return mPlayers;
	}
	public ArrayList<Boolean> getPlayerHasTrumpf() {
		return mPlayerHasTrumpf;
	}
	public ArrayList<ArrayList<String>> getPlayerHasAngezogen() {
		return mPlayerHasAngezogen;
	}

	public void setPlayerHasTrumpf(ArrayList<Boolean> playerHasTrumpf){
		mPlayerHasTrumpf = playerHasTrumpf;
	}
	/**
	 * Sorting the deck puts codes in color-then-rank string order, so a card's index in it serves
	 * as its sequence position. Stoecke are found first, starting at the trumpf player; then,
	 * starting at the Weis leader, four-of-a-kind and runs of three or more consecutive codes in
	 * one color are gathered, while bestWeisPlayer tracks the leader through isBestWeis.
	 */
	public void setWeis(){
		mWeise = new ArrayList<Weis>();
		ArrayList<String> spielerKarten = new ArrayList<String>();
		ArrayList<Card> weisCards = new ArrayList<Card>();
		String[] kartenstapel = mCarddesk.getCardDesk();
		int qOfCards = 1;
		Weis w;
		Arrays.sort(kartenstapel);
		for (int i=0;i<4;i++){
			int currentP = mTrumpfPlayer + i;
			if (currentP > 3){
				currentP = currentP-4;
			}
			spielerKarten = mPlayers.get(currentP).getCardStock();

			weisCards = new ArrayList<Card>();
			for (String c:spielerKarten){
				if (c.substring(0,1).equalsIgnoreCase(mTrumpfColor)){
					if (c.substring(1,3).equalsIgnoreCase("30") || c.substring(1,3).equalsIgnoreCase("40")) {
						weisCards.add(new Card(c));
					}
				}
			}
			if (weisCards.size()==2){
				w = new Weis();
				w.setPlayerNo(currentP);
				w.setWeisCards(weisCards);
				w.setQuantity(2);
				w.setBestCard(weisCards.get(0).getCard());
				w.setValue(20);
				w.setType(Weis.TYPE_STOECKE);
				mWeise.add(w);
				mStoeckePlayer = currentP;
			}
		}

		int bestWeisPlayer = 0;
		for (int i=0;i<4;i++){
            int currentP = getWeisVorhandPlayer() + i;
            if (currentP > 3){
                currentP = currentP-4;
            }
			w = this.search4CardWeis(currentP);
			if (w.getQuantity()==4){
				if (isBestWeis(w,bestWeisPlayer)){
					bestWeisPlayer=currentP;
				}
				mWeise.add(w);
			}
			spielerKarten = mPlayers.get(currentP).getCardStock();
			Collections.sort(spielerKarten);

			weisCards = new ArrayList<Card>();
			int nrPre=-1;
			String colorPre = kartenstapel[0].substring(0,1);
			// Example: a hand a06, a07, a08, b09 sits at sorted indices 0, 1, 2 and a later one,
			// so the first three form a run, closed with value 20 when b09 breaks it.
			for (String spCard:spielerKarten) {
				int nr = Arrays.asList(kartenstapel).indexOf(spCard);
				if (nr == nrPre+1 && colorPre.equalsIgnoreCase(kartenstapel[nr].substring(0,1))){
					weisCards.add(new Card(spCard));
				} else {
					if (weisCards.size() > 2) {
						qOfCards = weisCards.size();
						int value = getWeisValue(qOfCards,qOfCards,weisCards.get(0).getCard());
						Weis w1 = new Weis();
						w1.setPlayerNo(currentP);
						w1.setWeisCards(weisCards);
						w1.setQuantity(qOfCards);
						w1.setBestCard(weisCards.get(0).getCard());
						w1.setValue(value);
						w1.setType(Weis.TYPE_NORMAL);
						if (isBestWeis(w1,bestWeisPlayer)) {
							bestWeisPlayer = currentP;
						}
						mWeise.add(w1);
					}
					weisCards = new ArrayList<Card>();
					colorPre = kartenstapel[nr].substring(0,1);
					weisCards.add(new Card(spCard));
				}
				nrPre=nr;
			}
			// Closes a run that reaches the end of the hand, which the loop's else branch never
			// sees.
			if (weisCards.size()>2){
				qOfCards = weisCards.size();
				int value = getWeisValue(qOfCards,qOfCards,weisCards.get(0).getCard());
				Weis w1 = new Weis();
				w1.setPlayerNo(currentP);
				w1.setWeisCards(weisCards);
				w1.setQuantity(qOfCards);
				w1.setBestCard(weisCards.get(0).getCard());
				w1.setValue(value);
				w1.setType(Weis.TYPE_NORMAL);
				if (isBestWeis(w1,bestWeisPlayer)) {
					bestWeisPlayer = currentP;
				}
				mWeise.add(w1);
			}
		}
		// only the team with the best Weis keeps its Weise, Stoecke always stay
		if (mWeise != null && mWeise.size()>0) {
			int i = 0;
			while (i < mWeise.size()) {
				// Partners come from KI.getPartnerPlayer; entries of quantity 2 are Stoecke.
				if (mWeise.get(i).getPlayerNo() != bestWeisPlayer && mWeise.get(i).getPlayerNo() != KI.getPartnerPlayer(bestWeisPlayer) && mWeise.get(i).getQuantity() > 2) {
					mWeise.remove(i);
				} else {
					i++;
				}
			}
		}
		// With no Weise the counter keeps its previous value.
		if (mWeise.size()>0){
			mWeisCounter = mWeise.size();
		}
	}
	/**
	 * For each card, collects same-rank cards from that position onward, so the first card of a
	 * rank held four times gathers all four. Returns a new Weis whose quantity is 4 only on a
	 * match, which callers check; with several matches the last one wins.
	 */
	public Weis search4CardWeis(int index){
		Weis w = new Weis();
		ArrayList<Card> weisCards;
		ArrayList<String> spielerKarten = mPlayers.get(index).getCardStock();
		String cardValue = "";
		weisCards = new ArrayList<Card>();
		int num=0;
		for (String spCard:spielerKarten){
			cardValue = spCard.substring(1,3);
			int i=0;
			for (String c:spielerKarten){
				if (cardValue.equalsIgnoreCase(c.substring(1,3))){
					if (i>=num) {
						weisCards.add(new Card(c));
					}
				}
				i++;
			}
			cardValue = weisCards.get(0).getCard().substring(1,3);
			// Without mFour678Weis, ranks 07 and 08 never count, 06 counts only under a set trumpf
			// not starting with "o", and 50 only under a set trumpf not starting with "u".
			if (weisCards.size()==4 && (mPartie.mFour678Weis || (!cardValue.equalsIgnoreCase("06") || (!mTrumpfColor.equalsIgnoreCase("") && !mTrumpfColor.substring(0,1).equalsIgnoreCase("o"))) && (!cardValue.equalsIgnoreCase("50") || (!mTrumpfColor.equalsIgnoreCase("") && !mTrumpfColor.substring(0,1).equalsIgnoreCase("u"))) && !cardValue.equalsIgnoreCase("07") && !cardValue.equalsIgnoreCase("08"))){
				int value = getWeisValue(1,4,weisCards.get(0).getCard());
				w.setPlayerNo(index);
				w.setWeisCards(weisCards);
				w.setQuantity(4);
				w.setBestCard(weisCards.get(0).getCard());
				w.setValue(value);
				w.setType(Weis.TYPE_4GLEICHE);

			}
			weisCards = new ArrayList<Card>();
			num++;
		}
		return w;
	}
	/**
	 * weisCards of 1 marks four-of-a-kind and maps to case 10, valued by rank: 20 gives 200, 09
	 * gives 150, others 100. Runs are valued by length, and runs worth more than 100 are capped at
	 * 100 unless mBigWeis is set; example: a run of 8 yields 250 with mBigWeis, else 100.
	 */
	private int getWeisValue(int weisCards, int qOfCards, String best){
		int value = 0;
		if (weisCards==1){
			qOfCards = 10;
		}
		switch (qOfCards){
			case 3:
				value=20;
				break;
			case 4:
				value=50;
				break;
			case 5:
				if (mPartie.mBigWeis){
					value=100;
				}else {
					value=100;
				}
				break;
			case 6:
				if (mPartie.mBigWeis){
					value=150;
				}else {
					value=100;
				}
				break;
			case 7:
				if (mPartie.mBigWeis){
					value=200;
				}else {
					value=100;
				}
				break;
			case 8:
				value=250;
				break;
			case 9:
				value=300;
				break;
			case 10: {
				String m = best.substring(1, 3);
				if (m.equalsIgnoreCase("20")) {
					value = 200;
				} else if (m.equalsIgnoreCase("09")) {
					value = 150;
				} else {
					value = 100;
				}
				break;
			}
			default:
				value = 0;
				break;
		}
		if (qOfCards<10 && value>100 && (!mPartie.mBigWeis)){
			value=100;
		}
		return value;
	}

	/**
	 * Returns true when mWeise is empty. Otherwise the candidate must beat the best player's
	 * highest value; on equal value, their longest quantity; on equal quantity, their strongest
	 * best card by KI.getCardForce, inverted as 51 minus force under "u" trumpf. A tie in force
	 * goes to a candidate whose best card is trumpf.
	 */
	private boolean isBestWeis(Weis w, int bestPlayer){

		boolean best = true;

		if (mWeise.size()>0) {
			int points = 0;
			for (Weis weis : mWeise) {
				if (weis.getPlayerNo() == bestPlayer && weis.getValue() > points) {
					points = weis.getValue();
				}
			}
			if (w.getValue() <= points) {
				if (w.getValue() == points) {
					int quantity = 0;
					for (Weis weis : mWeise) {
						if (weis.getPlayerNo() == bestPlayer && weis.getQuantity() > quantity) {
							quantity = weis.getQuantity();
						}
					}
					if (w.getQuantity() > quantity) {
						return best;
					} else if (w.getQuantity() == quantity) {
						int bc = 0;
						for (Weis weis : mWeise) {
							if (weis.getPlayerNo()==bestPlayer){
								int f = KI.getCardForce(this,weis.getBestCard(),"-",false);
								if (mTrumpfColor.substring(0,1).equalsIgnoreCase("u")){
									f=51-f;
								}
								if (f > bc){
									bc=f;
								}
							}
						}
						int ba = KI.getCardForce(this,w.getBestCard(),"-",false);
						if (mTrumpfColor.substring(0,1).equalsIgnoreCase("u")){
							ba=51-ba;
						}
						if (ba>bc || (ba==bc && w.getBestCard().substring(0,1).equalsIgnoreCase(mTrumpfColor))) {
						} else{
							best = false;
						}
					} else{
						best = false;
					}
				} else {
					best = false;
				}
			}
		}
		return best;
	}
	public ArrayList<Weis> getWeise(){
		return mWeise;
	}

	/**
	 * Weise become visible to the KI only once a second Stich exists; the same list is returned,
	 * not a copy.
	 */
	public ArrayList<Weis> getKIWeise(){
		ArrayList<Weis> kiList = new ArrayList<Weis>();
		if (mStiche.size()>1) {
			return getWeise();
		}
		return kiList;
	}
	/**
	 * Skips Stoecke (quantity 2) and played cards; the trumpf 20 is counted only when without20 is
	 * true.
	 */
	public int getWeisTrumpfCount(int playerNo, boolean without20){
		int trumpfCount=0;
		ArrayList<Weis> kiWeise = getKIWeise();
		for (int i=0;i<kiWeise.size();i++){
			if (kiWeise.get(i).getPlayerNo()==playerNo && kiWeise.get(i).getQuantity() != 2){
				ArrayList<Card> wCards = kiWeise.get(i).getWeisCards();
				for (int j=0;j<wCards.size();j++){
					if (wCards.get(j).getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor)) {
						if (!wCards.get(j).isPlayed()){
							if (!wCards.get(j).getCard().equalsIgnoreCase(mTrumpfColor+"20") || without20){
								trumpfCount++;
							}
						}
					}
				}
			}
		}
		return trumpfCount;
	}


	/**
	 * Team 1 is players 0 and 2, team 2 players 1 and 3; only Stiche holding four cards count, and
	 * any other teamnr gives false.
	 */
	public boolean hasTeamStiche(int teamnr){
		boolean hasstiche = false;
		for (Stich s:mStiche){
			if (s.getCardCount() == 4){
				if (teamnr == 1){
					if (s.getWinner() == 0 || s.getWinner() == 2){
						hasstiche = true;
					}
				}else if(teamnr == 2){
					if (s.getWinner() == 1 || s.getWinner() == 3){
						hasstiche = true;
					}
				}
			}
		}
		return hasstiche;
	}

	public boolean isZiehen() {
		return mWeiterZiehen;
	}
	public void setZiehen(boolean ziehen) {
		mWeiterZiehen = ziehen;
	}

	/**
	 * Only ever clears the flag; setZiehen(boolean) or removeCurrentStich set it back.
	 */
	public void setZiehen(Stich stich) {

		if (stich.getCards().size()>0 && !stich.getCards().get(0).getCard().substring(0,1).equalsIgnoreCase(mTrumpfColor)){
			mWeiterZiehen=false;
		}
	}

	public void setGameTyp(int typ) {
		mGameTyp = typ;
	}
	public int getGameTyp() {
		return mGameTyp;
	}
	public int getTrumpfPlayer(){
		return mTrumpfPlayer;
	}
	public ArrayList<String> getPlayerHasVerworfen(int playerNo){
		return mPlayerHasVerworfen.get(playerNo);
	}
	public ArrayList<String> getPlayerHasNichtAngegeben(int playerNo){
		return mPlayerHasNichtAngegeben.get(playerNo);
	}
	/**
	 * Marks the card played in every Weis containing it and, for Stoecke, counts trumpf 30 and 40,
	 * so both played gives a count of 2.
	 */
	public void removeWeisCard(String card) {
		for (int i=0;i<mWeise.size();i++){
			ArrayList<Card> wc = mWeise.get(i).getWeisCards();
			for (int j=0;j<wc.size();j++){
				if (wc.get(j).getCard().equalsIgnoreCase(card)){
					mWeise.get(i).getWeisCards().get(j).setPlayed(true);
					if (mWeise.get(i).getQuantity()==2){
						if (card.substring(0,1).equalsIgnoreCase(mTrumpfColor) && (card.substring(1,3).equalsIgnoreCase("30") || card.substring(1,3).equalsIgnoreCase("40"))){
							mStoeckeCount++;
						}
					}
				}
			}

		}
	}
	public int getStoeckeCount() {
		return mStoeckeCount;
	}
	public void setStoeckeCount(int count) {
		mStoeckeCount = count;
	}
	public int getStoeckePlayer() {
		return mStoeckePlayer;
	}
	public void setStoeckePlayer(int player) {
		mStoeckePlayer = player;
	}

	public void setSchiebePlayer(int playerNo) {
		mSchiebePlayer = playerNo;
	}
	public int getSchiebePlayer() {
		return mSchiebePlayer;
	}
	private int getWeisVorhandPlayer(){
		if (mSchiebePlayer == -1){
			return mTrumpfPlayer;
		}else{
			return mSchiebePlayer;
		}
	}
	public void setWeisSetting(int wSett){
	mWeisSetting = wSett;
	}
	public int getWeisSetting(){
		return mWeisSetting;
	}

	/**
	 * After a push the partner of the pushing player chooses trumpf.
	 */
	public int getNextTrumpfPlayer() {
		if (mSchiebePlayer<0){
			return mNextPlayer;
		}else{
			return KI.getPartnerPlayer(mSchiebePlayer);
		}
	}

	/**
	 * Reads the second-to-last Stich, since the last one is still open; getLastWinCard(1) reads
	 * the same Stich and 0 the open one.
	 */
	public String getLastWinCard() {
		if (mStiche.size() > 1) {
			Stich s = mStiche.get(mStiche.size()-2);
			int index = s.getWinnerCard();
			return s.getCards().get(index).getCard();
		}
		return "";
	}
	public String getLastWinCard(int i) {
		if (mStiche.size() > i) {
			Stich s = mStiche.get(mStiche.size()-(i + 1));
			int index = s.getWinnerCardIndex();
			return s.getCards().get(index).getCard();
		}
		return "";
	}
	/**
	 * Returns -1 until a second Stich exists.
	 */
	public int getLastVorhandPlayer(){
		if (mStiche.size()>1){
			Stich s = mStiche.get(mStiche.size()-2);
			return s.getVorhandPlayer();
		}
		return -1;
	}
	public void setPlayedCards(Stich s){
		if (mStiche.size()>0) {
				for (Card c:s.getCards()){
					mPlayedCards.add(c.getCard());
					mNotPlayedCards.remove(c.getCard());
					mSpielPoints += c.getPoint();
				}
		}
	}
	public ArrayList<String> getPlayedCards(){
		return mPlayedCards;
	}
	public ArrayList<String> getNotPlayedCards(){
		return mNotPlayedCards;
	}

	public void setCoiffeurTrumpfColor(String trumpfColor) {
		mCoiffeurTrumpfColor = trumpfColor;
	}
	public void setCoiffeurHasGeschoben(int playerNo) {
		mCoiffeurHasGeschoben[playerNo] = true;
	}
	public boolean getCoiffeurHasGeschoben(int playerNo) {
		return mCoiffeurHasGeschoben[playerNo];
	}
	public int getSpielPoints() {
		return mSpielPoints;
	}
	/**
	 * At least one Stich must exist, otherwise get throws.
	 */
	public Stich getLastStich(){
		return getStiche().get(getStiche().size()-1);
	}
	/**
	 * True when no player's hand holds the card, which includes cards already lying in the open
	 * Stich; each hand is sorted as a side effect.
	 */
	public boolean isCardGone(String card ){
		boolean gone = true;
		for (Player p:getPlayers()){
			ArrayList<String> cardStock = p.getCardStock();
			Collections.sort(cardStock);
			for (String c:cardStock){
				if (c.substring(0,1).equalsIgnoreCase(card.substring(0,1)) && c.substring(1,3).equalsIgnoreCase(card.substring(1,3))){
					return false;
				}
			}
		}
		return gone;
	}
	private boolean isWeisCard(String card){
		boolean isWeis = false;
		for(Weis weis:getKIWeise()){
			for (Card c:weis.getWeisCards()){
				if (c.getCard().equalsIgnoreCase(card)){
					isWeis=true;
				}
			}
		}
		return isWeis;
	}
	public boolean isWeisCard(String card, int player){
		boolean isWeis = false;
		for(Weis weis:getKIWeise()){
			for (Card c:weis.getWeisCards()){
				if (c.getCard().equalsIgnoreCase(card) && weis.getPlayerNo()==player){
					isWeis=true;
				}
			}
		}
		return isWeis;
	}
	/**
	 * setTrumpf must have run, since the first character of mOriginalTrumpfColor is read. Uses the
	 * unswapped trumpf so "os"/"us" alternation does not matter; example: trumpf "a" makes "a20"
	 * worth 20 and "b20" worth 2.
	 */
	public int getCardPoint(String card){
		int pnt=3;
		int nr = Integer.valueOf(card.substring(1,3));
		String ftb = card.substring(0,1);

		switch (nr) {
			case 6:
				pnt = 0;
				if (mOriginalTrumpfColor.substring(0, 1).equalsIgnoreCase("u")) {
					pnt = 11;
				}
				break;
			case 8:
				pnt = 0;
				if (mOriginalTrumpfColor.substring(0, 1).equalsIgnoreCase("u") || mOriginalTrumpfColor.substring(0, 1).equalsIgnoreCase("o")) {
					pnt = 8;
				}
				break;
			case 9:
				pnt = 0;
				if (ftb.equalsIgnoreCase(mOriginalTrumpfColor)) {
					pnt = 14;
				}
				break;
			case 10:
				pnt = 10;
				break;
			case 30:
				pnt = 3;
				break;
			case 40:
				pnt = 4;
				break;
			case 50:
				pnt = 0;
				if (!mOriginalTrumpfColor.substring(0, 1).equalsIgnoreCase("u")) {
					pnt = 11;
				}
				break;
			case 20:
				pnt = 2;
				if (ftb.equalsIgnoreCase(mOriginalTrumpfColor)) {
					pnt = 20;
				}
				break;
			default:
				pnt = 0;
		}
		return pnt;
	}
}
