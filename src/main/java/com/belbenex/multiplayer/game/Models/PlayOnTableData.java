/*
 * Holds one table entry as plain mutable fields set one by one, with no checks between them.
 */
package com.belbenex.multiplayer.game.Models;

/**
 * One table in the choose-a-table list.
 */
public class PlayOnTableData {
    private String tableName, tableId;
    /**
     * A long, so a boot value past the int range still fits; 0 until set.
     */
    private long tableBootValue;
    /**
     * Player count as given by the caller; nothing here bounds it against a seat limit.
     */
    private int totalPlayers;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public long getTableBootValue() {
        return tableBootValue;
    }

    public void setTableBootValue(long tableBootValue) {
        this.tableBootValue = tableBootValue;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }
}
