package com.lormeren.buraco.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the whole match state; players must be set through setPlayers before any player lookup or
 * addPlayer, since the list starts null.
 */
public class GameState implements Serializable, Cloneable {

	private static final long serialVersionUID = 1898228123476658741L;
	public static final int FIRST_TEAM = 0;
	public static final int SECOND_TEAM = 1;
	private String id;
	private DiscardPile discardPile;
	private Turn turn;
	private Stock stock;
	/**
	 * Boxed flags and counters; the primitive getters unbox them, so storing null through
	 * reflection or JSON would make them throw.
	 */
	private Boolean gameFinished = false;
	private Boolean gotPot = false;
	private Boolean potToStock = false;
	private List<BuracoPlayer> players;
	private List<Pot> pots = new ArrayList<>();
	private Integer meldIdCounter = 0;
	private BuracoType buracoType;
	private Integer winningTeamId;

	/**
	 * Protected and empty, so every field except the defaults below starts null.
	 */
	protected GameState() {
		
	}

	/**
	 * Verifica se o jogo acabou
	 * 
	 * @return se o jogo acabou ou nao
	 */
	public final boolean isGameFinished() {
		return this.gameFinished;
	}

	/**
	 * Informa se o jogo acabou ou nao
	 * 
	 * @param gameFinished
	 *            informa se se o jogo acabou ou nao
	 */
	public final void setGameFinished(final boolean gameFinished) {
		this.gameFinished = gameFinished;
	}

	/**
	 * Verifica se o jogador pegou o pot
	 * 
	 * @return se o jogador pegou o pot ou nao
	 */
	public final boolean isGotPot() {
		return this.gotPot;
	}

	/**
	 * Informa se o jogador pegou o pot ou nao
	 * 
	 * @param gotPot
	 *            informa se o jogador pegou o pot ou nao
	 */
	public final void setGotPot(final boolean gotPot) {
		this.gotPot = gotPot;
	}

	/**
	 * Verifica se o pot foi para o stock
	 * 
	 * @return se o pot foi para o stock ou nao
	 */
	public final boolean isPotToStock() {
		return this.potToStock;
	}

	/**
	 * Informa se o pot foi para o stock
	 * 
	 * @param potToStock
	 *            informa o pot foi para o stock ou nao
	 */
	public final void setPotToStock(final boolean potToStock) {
		this.potToStock = potToStock;
	}

	/**
	 * Obtem a lista de pots
	 * 
	 * @return
	 */
	public final List<Pot> getPots() {
		// Returns the live list; callers that modify it change the state directly.
		return this.pots;
	}

	/**
	 * Define a lista de pots
	 * 
	 * @param pots
	 */
	public final void setPots(final List<Pot> pots) {
		this.pots = pots;
	}

	/**
	 * Obtem o stock
	 * 
	 * @return
	 */
	public final Stock getStock() {
		return this.stock;
	}

	/**
	 * Define o stock
	 * 
	 * @param stock
	 */
	public final void setStock(final Stock stock) {
		this.stock = stock;
	}


	/**
	 * Obtem o turno
	 * 
	 * @return
	 */
	public final Turn getTurn() {
		return this.turn;
	}

	/**
	 * Define o turno
	 * 
	 * @param turn
	 */
	public final void setTurn(final Turn turn) {
		this.turn = turn;
	}

	/**
	 * Obtem o time adversario ao informado
	 * 
	 * @param playerId
	 *            id do player que nao faz parte do time adversario
	 * 
	 * @return o time adversario
	 */
	public final Team getOpponentTeam(final String playerId) {
		// Stays null when every player shares the caller's team.
		Team opponentTeam = null;
		
		// Throws if playerId does not belong to any player, because getOnePlayer returns null
		// then.
		final Integer myTeamId = this.getOnePlayer(playerId).getTeam().getId();
		
		for (final BuracoPlayer p : this.players) {
			final int playerTeamId = p.getTeam().getId();

			// The Integer is unboxed for this comparison, so ids are compared by value. The last
			// player on another team wins the assignment.
			if (playerTeamId != myTeamId) {
				opponentTeam = p.getTeam();
			}
		}
		
		return opponentTeam;
	}


	/**
	 * Obtem o id do player baseado na posicao da mesa
	 * 
	 * @param tablePos
	 * @return
	 */
	public final String getPlayerIdTablePos(final int tablePos) {
		// When several players share the position, the last one wins. If none does, the following
		// getId call throws.
		BuracoPlayer tmpPlayer = null;
		for (final BuracoPlayer p : this.players) {
			if (p.getTablePos() == tablePos) {
				tmpPlayer = p;
			}
		}
		return tmpPlayer.getId();
	}


	/**
	 * Obtem um player
	 * 
	 * @param playerId
	 * @return
	 */
	public final BuracoPlayer getOnePlayer(final String playerId) {
		// Matches by equals on the player id; returns null when nothing matches.
		for (final BuracoPlayer p : this.players) {
			if (p.getId().equals(playerId)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Adiciona um player no jogo
	 * 
	 * @param player
	 */
	public final void addPlayer(final BuracoPlayer player) {
		this.players.add(player);
	}
	

	/**
	 * Obtem o descarte
	 * 
	 * @return
	 */
	public final DiscardPile getDiscardPile() {
		return this.discardPile;
	}

	/**
	 * Define o descarte
	 * 
	 * @param discardPile
	 */
	public final void setDiscardPile(final DiscardPile discardPile) {
		this.discardPile = discardPile;
	}

	/**
	 * Obtem todos os jogadores participantes do jogo
	 * 
	 * @return
	 */
	public final List<BuracoPlayer> getPlayers() {
		return this.players;
	}

	/**
	 * Define todos os jogadores participantes do jogo
	 * 
	 * @param players
	 */
	public final void setPlayers(final List<BuracoPlayer> players) {
		this.players = players;
	}
	
	/**
	 * Obtem os jogadores de um determinado time
	 * 
	 * @param buracoTeam
	 *            id do time
	 * 
	 * @return players do time escolhido
	 */
	public final List<BuracoPlayer> getTeamPlayers(final int buracoTeam) {
		// Always returns a new list, which is empty when no player has that team id.
		final List<BuracoPlayer> tmpList = new ArrayList<>();
		for (final BuracoPlayer p : this.players) {
			if (p.getTeam().getId() == buracoTeam) {
				tmpList.add(p);
			}
		}
		return tmpList;
	}

	/**
	 * Obtem o id do jogo
	 * 
	 * @return
	 */
	public final String getId() {
		return this.id;
	}

	/**
	 * Define o id do jogo
	 * 
	 * @param id
	 */
	public final void setId(final String id) {
		this.id = id;
	}

	/**
	 * Obtem o numero total de players
	 * 
	 * @return
	 */
	public final int getNumberOfPlayer() {
		return this.players.size();
	}

	/**
	 * Obtem se existe pots
	 * 
	 * @return
	 */
	public final boolean hasPot() {
		return !this.pots.isEmpty();
	}

	/**
	 * Obtem o contador de meld
	 * 
	 * @return
	 */
	public final int getMeldIdCounter() {
		return this.meldIdCounter;
	}

	/**
	 * Adiciona um no valor do meld
	 */
	public final void addToMeldIdCounter() {
		// Ids come from this counter, so they stay unique only if this is called once per new
		// meld.
		this.meldIdCounter += 1;
	}


	/**
	 * Obtem todos os times do jogo
	 * 
	 * @return
	 */
	public final List<Team> getTeams() {
		// Keeps the order of first appearance; teams are deduplicated through Team.equals.
		final List<Team> teams = new ArrayList<>();
		for (final BuracoPlayer p : this.players) {
			final Team team = p.getTeam();
			if (!teams.contains(team)) {
				teams.add(team);
			}
		}
		return teams;
	}

	/**
	 * Obtem o tipo de buraco
	 *
	 * @return
	 */
	public final BuracoType getBuracoType() {
		return this.buracoType;
	}

	/**
	 * Define o tipo de buraco
	 *
	 * @param buracoType
	 */
	public final void setBuracoType(BuracoType buracoType) {
		this.buracoType = buracoType;
	}


	/**
	 * Obtem a quantidade de pots do jogo
	 *
	 * @return
	 */
	public final int getNumberOfPots() {
		return this.pots.size();
	}

    public Integer getWinningTeamId() {
        return winningTeamId;
    }

    public void setWinningTeamId(Integer winningTeamId) {
        this.winningTeamId = winningTeamId;
    }




	@Override
	public String toString() {
		// Includes every player's hand and the pile contents, so the output can be large.
		return "GameState [id=" + this.id + ", discardPile=" + this.discardPile + ", turn=" + this.turn + ", stock=" + this.stock + ", gameFinished=" + this.gameFinished + ", gotPot=" + this.gotPot + ", potToStock=" + this.potToStock + ", players=" + this.players + ", pots=" + this.pots + ", meldIdCounter=" + this.meldIdCounter + ", buracoType=" + this.buracoType + ", winningTeamId=" + this.winningTeamId+ "]";
	}
}
