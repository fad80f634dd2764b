/*
 * Callback contract that passes a balance amount as a String.
 */
package com.belvidor.interfaces;

public interface BalanceAmountInterf {
    void balanceAmountInterfFun(String balanceAmount);
}
