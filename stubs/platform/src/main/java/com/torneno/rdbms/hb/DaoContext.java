// Stand-in for the host platform's DaoContext: what every Hibernate DAO needs (session factory, current user).
package com.torneno.rdbms.hb;

import com.torneno.security.auth.SecurityContextProvider;

import org.hibernate.SessionFactory;

public class DaoContext {

  private final SessionFactory sessionFactory;
  private final SecurityContextProvider securityContextProvider;

  public DaoContext(SessionFactory sessionFactory, SecurityContextProvider securityContextProvider) {
    this.sessionFactory = sessionFactory;
    this.securityContextProvider = securityContextProvider;
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  public SecurityContextProvider getSecurityContextProvider() {
    return securityContextProvider;
  }
}
