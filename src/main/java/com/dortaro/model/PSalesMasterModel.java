/*
 * Declares no members; an instance holds no data of its own.
 */
package com.dortaro.model;

public class PSalesMasterModel {
}
