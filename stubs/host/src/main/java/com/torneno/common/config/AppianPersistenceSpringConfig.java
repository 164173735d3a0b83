// Stand-in for the host's persistence configuration: Hibernate on a fresh in-memory H2 database per context.
package com.torneno.common.config;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.HostUsers;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.H2Dialect;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Entities: every @Entity class in the packages under com.torneno (project and host). The current
 * session is the one bound to the running Spring transaction (HibernateTransactionManager). At start
 * the four Roles rows are seeded and the host user directory writes its users and groups.
 */
@Configuration
@EnableTransactionManagement
@Import(SecurityContextHelperSpringConfig.class)
public class AppianPersistenceSpringConfig {

  private static final AtomicInteger DATABASES = new AtomicInteger();

  @Bean
  public DataSource dataSource() {
    // A name of its own per context, so two contexts in one JVM do not share tables.
    DriverManagerDataSource dataSource = new DriverManagerDataSource(
        "jdbc:h2:mem:host" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1", "sa", "");
    dataSource.setDriverClassName("org.h2.Driver");
    return dataSource;
  }

  @Bean
  public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
    LocalSessionFactoryBean factory = new LocalSessionFactoryBean() {
      @Override
      protected SessionFactory buildSessionFactory(LocalSessionFactoryBuilder builder) {
        SessionFactory sessionFactory = super.buildSessionFactory(builder);
        seedRoles(sessionFactory);
        HostUsers.attach(sessionFactory);
        return sessionFactory;
      }
    };
    factory.setDataSource(dataSource);
    factory.setPackagesToScan("com.torneno");
    Properties properties = new Properties();
    properties.setProperty("hibernate.dialect", H2Dialect.class.getName());
    properties.setProperty("hibernate.hbm2ddl.auto", "create-drop");
    properties.setProperty("hibernate.enable_lazy_load_no_trans", "true");
    factory.setHibernateProperties(properties);
    return factory;
  }

  @Bean
  public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
    return new HibernateTransactionManager(sessionFactory);
  }

  @Bean
  public DaoContext daoContext(SessionFactory sessionFactory, SecurityContextProvider securityContextProvider) {
    return new DaoContext(sessionFactory, securityContextProvider);
  }

  private static void seedRoles(SessionFactory sessionFactory) {
    try (Session session = sessionFactory.openSession()) {
      session.beginTransaction();
      List.of(Roles.MINING_PROCESS_ANALYST, Roles.MINING_PROCESS_VIEWER, Roles.RECORD_TYPE_DATA_STEWARD,
          Roles.RECORD_TYPE_PROD_DATA_STEWARD).forEach(role -> session.merge(Role.class.getName(), role));
      session.getTransaction().commit();
    }
  }
}
