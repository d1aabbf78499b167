/*
 * Keeps game statistics for hands of play in one shared static GameStatsData object. The object is
 * organized as a tab per player count, a group per difficulty within each tab and seven numeric
 * items per group. create builds that layout with every value at zero. load replaces the object
 * with the persisted copy, or rebuilds and saves the defaults when there is none, and save
 * persists the current object through GameStatsManager. endHand reloads, picks the tab and group
 * for the finished hand, updates its counters, high score, average and percentage labels, then
 * saves again.
 */
package com.galrelio.buraco;

import android.content.Context;

import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;

import java.text.DecimalFormat;

public class Stats {

	/**
	 * Private, so the class is used only through its static members and is never instantiated.
	 */
	private Stats()
    {
    }	
	
	/**
	 * Manager para controlar as stats
	 */
	public static GameStatsData gameStats = new GameStatsData();
	
	/**
	 * Formats percentages with at most one decimal digit and no trailing zero: 66.666… becomes
	 * "66.7", 50.0 becomes "50" and 0.0 becomes "0".
	 */
	public static DecimalFormat format = new DecimalFormat("#.#");
	
	/**
	 * Replaces gameStats with a new object laid out as two tabs, three groups in each and seven
	 * items per group, all starting at 0.0, which makes 42 values in total. Whatever the old
	 * object held is dropped, so callers save afterwards to persist the reset. Every tab, group
	 * and item is named by a localized resource string, and endHand looks entries up with these
	 * same resources, so renaming a key means changing it in both places.
	 */
	public static void create(Context contex)
	{
		gameStats = new GameStatsData();
		//create('name tab')
		gameStats.createTab(contex.getResources().getString(R.string.stats_tab_hand_2p));
		//create('name group','name tab')
		gameStats.createGroup(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_tab_hand_2p));
		//add('name group','name item','initial value','name tab which belong to')
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_num), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		// The same seven items, in the same order, are repeated for every group. endHand reads
		// each of them by these exact resource names: hand count, won, lost, high score, average
		// score and the two go-out counts.
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_won), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_lost), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_highscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_avgscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_player_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_rival_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		
		// Group names repeat across tabs, so every createGroup and addValue call also passes the
		// tab name. Here the normal group follows easy under the two-player tab, and hard follows
		// below.
		gameStats.createGroup(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_num), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_won), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_lost), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_highscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_avgscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_player_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_rival_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		
		// Hard group of the two-player tab, with the same seven items starting at zero.
		gameStats.createGroup(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_num), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_won), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_lost), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_highscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_avgscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_player_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_rival_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_2p));
		
		//quatro jogadores
		gameStats.createTab(contex.getResources().getString(R.string.stats_tab_hand_4p));
		//create('name group','name tab')
		gameStats.createGroup(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_tab_hand_4p));
		//add('name group','name item','initial value','name tab which belong to')
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_num), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_won), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_lost), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_highscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_avgscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_player_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_easy), contex.getResources().getString(R.string.stats_hand_rival_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		
		// Each group is created before its items are added. The tab name passed with every call
		// ties this group and its items to the four-player tab, not to the two-player group that
		// has the same name.
		gameStats.createGroup(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_num), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_won), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_lost), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_highscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_avgscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_player_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_normal), contex.getResources().getString(R.string.stats_hand_rival_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		
		// Hard group of the four-player tab, which completes the six groups that endHand can
		// select.
		gameStats.createGroup(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_num), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_won), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_lost), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_highscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_avgscore), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_player_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
		gameStats.addValue(contex.getResources().getString(R.string.stats_group_hard), contex.getResources().getString(R.string.stats_hand_rival_go_out), 0.0F, contex.getResources().getString(R.string.stats_tab_hand_4p));
	}
	
	/**
	 * Persists whatever gameStats currently holds. endHand calls GameStatsManager.save directly at
	 * its end, with the same effect.
	 */
	public static void save(Context contex)
	{
		GameStatsManager.save(contex, gameStats);
	}
	
	/**
	 * Has three outcomes: stored data loads and replaces gameStats; stored data exists but loads
	 * as null; or nothing is stored. In the last two cases the zeroed layout is built and saved at
	 * once, so afterwards gameStats is set from either storage or create.
	 */
	public static void load(Context contex)
	{
		if (GameStatsManager.hasData(contex))
		{
			// The cast narrows the manager's return value to GameStatsData, and any unsaved
			// changes in the current object are discarded by this assignment.
			gameStats = (GameStatsData) GameStatsManager.load(contex);
			// A null result is treated the same as missing data. Without this branch, gameStats
			// would stay null and the next lookup in endHand would throw.
			if (gameStats == null)
			{
				create(contex);
				save(contex);
			}
		}else{
			// With nothing stored, the default layout is built and persisted right away, so that
			// later calls find it through hasData.
			create(contex);
			save(contex);
		}
	}
	
	/**
	 * Metodo para ser chamado quando a mão chegou ao fim. 
	 * Ele ira recarregas as stats, pegar os valores novos e averiguar quais tabelas alterar
	 * @param contex
	 * @param fimBemPtrosJogador
	 * @param posNumPlayers
	 * @param posDificuldade
	 * @param matouJogador
	 * @param matouInimigo
	 * @param pontosJogador
	 */
	public static void endHand(Context contex, final boolean fimBemPtrosJogador, final int posNumPlayers, final int posDificuldade, final boolean matouJogador, final boolean matouInimigo, final int pontosJogador)
	{
		// Everything below runs inside one try, so any exception is printed and swallowed. An
		// exception thrown before the final save skips that save, which leaves storage as it was,
		// while gameStats may already hold part of the update.
		try {
			// Reloads first so the update starts from the persisted values rather than from
			// whatever gameStats held in memory.
			load(contex);
			String nameTabAtual, nameGroupAtual;
			// Only exactly 2 selects the two-player tab. Any other value, including 3 or 0, falls
			// through to the four-player tab.
			if (posNumPlayers == 2) nameTabAtual = contex.getResources().getString(R.string.stats_tab_hand_2p);
			else nameTabAtual = contex.getResources().getString(R.string.stats_tab_hand_4p);
			
			// 1 maps to easy and 3 to hard. 2 and every other value, including out-of-range ones,
			// land on normal.
			if (posDificuldade == 1) nameGroupAtual = contex.getResources().getString(R.string.stats_group_easy);
			else if (posDificuldade == 3) nameGroupAtual = contex.getResources().getString(R.string.stats_group_hard);
			else nameGroupAtual = contex.getResources().getString(R.string.stats_group_normal);
			
			float		novoValor;
			
			//Seta de novo highscore
			if (pontosJogador > gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_highscore), nameTabAtual).getValue())
			{
				// Only a strictly higher score replaces the record, so a tie keeps it. Because the
				// record starts at zero, a hand ending with a zero or negative score never sets
				// it.
				gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_highscore), nameTabAtual).update((float)pontosJogador);
			}
			
			//Seta Nova média de pontos
			novoValor = (gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_avgscore), nameTabAtual).getValue()*gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).getValue());
			// The old average is multiplied by the count read before this increment, which
			// recovers the old total. The divisor is read after the increment, so it includes the
			// current hand. Example: an average of 100 over 2 hands plus a score of 160 gives 200
			// + 160 = 360, and dividing by the new count of 3 gives 120.
			gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).increment();
			novoValor += pontosJogador;
			novoValor /= gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).getValue();
			gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_avgscore), nameTabAtual).update(novoValor);
			
			//Seta Nova número de vitorias e derrotas
			if (fimBemPtrosJogador)
			{
				// Exactly one of won and lost is incremented for each hand, chosen by the result
				// flag alone.
				gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_won), nameTabAtual).increment();
			}else{
				gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_lost), nameTabAtual).increment();
			}
			
			//Seta Nova número de matas
			if (matouJogador)
			{
				// If both flags are true, only the player's go-out count grows. If neither is
				// true, both go-out counters stay as they are.
				gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_player_go_out), nameTabAtual).increment();
			}else if (matouInimigo)
			{
				gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_rival_go_out), nameTabAtual).increment();
			}
			
			//atualiza número de vitorias
			int atual;
			// Every percentage row is rewritten after each hand, even rows that were not
			// incremented, because the hand count they divide by has changed. The stored float is
			// truncated to int, atual*100 is integer arithmetic, and dividing by the float count
			// makes the result a float. So 2 wins in 3 hands give 200 / 3.0 = 66.666…, shown as "
			// (66.7%)".
			atual = (int) gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_won), nameTabAtual).getValue();
			gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_won), nameTabAtual).update(atual, " (" + format.format(atual*100/gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).getValue()) + "%)");
			
			//atualiza número de derrotas
			atual = (int) gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_lost), nameTabAtual).getValue();
			// Losses use the same formula, so 1 loss in 3 hands is labelled " (33.3%)".
			gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_lost), nameTabAtual).update(atual, " (" + format.format(atual*100/gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).getValue()) + "%)"); 
			
			//atualiza número de vezes que jogador bateu
			atual = (int) gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_player_go_out), nameTabAtual).getValue();
			// The player's go-out row shares the formula. With no such hands yet, its label reads
			// " (0%)".
			gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_player_go_out), nameTabAtual).update(atual, " (" + format.format(atual*100/gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).getValue()) + "%)");
			
			//atualiza número de vezes que inimigo bateu
			atual = (int) gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_rival_go_out), nameTabAtual).getValue();
			// The rival row is handled the same way. Its percentage and the player's need not add
			// up to 100, since a hand can end with neither go-out flag set.
			gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_rival_go_out), nameTabAtual).update(atual, " (" + format.format(atual*100/gameStats.getValue(nameGroupAtual, contex.getResources().getString(R.string.stats_hand_num), nameTabAtual).getValue()) + "%)");
			
			// Only this call sends the end-of-hand changes to storage.
			GameStatsManager.save(contex, gameStats);
			
		} catch (Exception e) {
			// The method then returns normally, so the caller gets no signal that the statistics
			// were not recorded.
			e.printStackTrace();
		}
	}
}
