/*
 * Adds nothing to AbstractGPRFactory; every behaviour comes from the superclass.
 */
package com.telvizo.genepanel.entities.jdbcFactory;

import com.telvizo.genepanel.entities.factory.AbstractGPRFactory;

public class JdbcGPRFactory extends AbstractGPRFactory {

}
