/*
 * Numbers seven scheduling states 0 to 6 and ten action codes, and AUTOMAT_SCHEDULER picks the
 * action for each pair of states. Lookups index the table directly by state code, so each code
 * must equal its row and column position.
 */
package com.alvomex.android.browser.exedoc;

public interface IScdlState
{
  public final static int UNMAPPED   =  0;
  public final static int MAPPED     =  1;
  public final static int ACTIVE     =  2;
  public final static int TERMINATED =  3;
  public final static int SUSPENDED  =  4;
  public final static int UNINIT     =  5;
  public final static int LOADED     =  6;

  /**
   * Action codes lie outside 0 to 6 and differ from each other, so a table cell is never mistaken
   * for a state.
   */
  public final static int PLAY       = 54;
  public final static int MAP        = 513;
  public final static int UNMAP      = 515;
  public final static int KILL       = 59;
  public final static int DESTROY    = 60;
  public final static int RESET      = 61;
  public final static int PAUSE      = 511;
  public final static int RESUME     = 56;
  public final static int NOACTION   = 516;
  public final static int LOAD       = 517;
  /**
   * Rows and columns follow the state codes. For example, row MAPPED (1) and column ACTIVE (2)
   * give PLAY, and every diagonal cell is NOACTION.
   */
  public static final int[][] AUTOMAT_SCHEDULER = new int[][]
                                  {
                                   //Columns: UNMAPPED, MAPPED, ACTIVE, TERMINATED, SUSPENDED, UNINIT, LOADED
  /* UNMAPPED*/                    {NOACTION,  RESET,   RESET,  RESET,     RESET,     DESTROY,  RESET  },
  /* MAPPED  */                    {UNMAP,     NOACTION,PLAY,    PLAY,      PLAY,      UNMAP,    UNMAP  },
  /* ACTIVE  */                    {KILL,      KILL,    NOACTION,KILL,      PAUSE,     KILL,     KILL   },
  /* TERMINAT*/                    {UNMAP,     UNMAP,   UNMAP,   NOACTION,   UNMAP,     UNMAP,    UNMAP  },
  /* SUSPENDE*/                    {RESUME,    RESUME,  RESUME,  RESUME,     NOACTION,  RESUME,   RESUME },
  /* UNINIT  */                    {LOAD,      LOAD,    LOAD,    LOAD,       LOAD,      NOACTION, LOAD   },
  /* LOADED  */                    {MAP,       MAP,     MAP,     MAP,       MAP,        DESTROY,  NOACTION},
                                  };
};
