/*
 * Holds pIp and pPort in package-private fields without any accessors.
 */
package com.dortaro.model;

public class PrinterDetModel {
   String pIp;
   int pPort;
}
