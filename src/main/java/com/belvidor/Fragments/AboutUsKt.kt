@file:JvmName("AboutUsKt")

package com.belvidor.Fragments

/**
 * Bundle key matching the one newInstance writes. Being private, it is visible only in this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
